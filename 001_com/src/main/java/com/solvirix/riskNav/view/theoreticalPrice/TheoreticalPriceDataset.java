package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanUtil;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ji18n.RiskNavLanguage;

import org.jfree.data.xy.AbstractXYDataset;

import riskenv.ia.PriceScanIf;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Series follow the ExpirySelector.COMPARATOR sorting of the stored sets, not the order they were
 * added.
 */
public class TheoreticalPriceDataset extends AbstractXYDataset implements PriceSetDataset {

    /** Stored price sets by expiry selection. */
    private final Map<ExpirySelector, TheoreticalPriceSet> priceSets = new TreeMap<>(ExpirySelector.COMPARATOR);
    /** Price sets of the displayed series, in series order */
    private final List<TheoreticalPriceSet> priceScans = new ArrayList<>();
    /** Used to identify series for legend */
    private final List<ExpirySelector> seriesKeys = new ArrayList<>();

    private final PriceChangeCalculator converter;

    /** @param selection
     * @return user friendly name for an expiry or composite expiry
     */
    public static String describeExpiry(ExpirySelector selection) {
        if (selection.isAll()) {
            return RiskNavLanguage.getInstance().getText("RiskNav.TotalCloseExpiry");
        } else if (Expiry.SPOTEXPIRY.equals(selection.getExpiry())) {
            return RiskNavConstants.spotCaption + " (" +  RiskNavLanguage.getInstance().getText("RiskNav.Close") + ")";
        }
        return selection.getExpiry().toYYYYMMDD() + " (" +  RiskNavLanguage.getInstance().getText("RiskNav.Close") + ")";
    }

    /** Constructor
     * @param model
     */
    public TheoreticalPriceDataset(ChartView model) {
        // Starts with percentage change; each stored set replaces the domain type with its own.
        converter = new PriceChangeCalculator(model, UnderDomainType.PercentageChange, false);
    }

    @Override
    public int getSeriesCount() {
        return priceScans.size();
    }


    @Override
    public Comparable<?> getSeriesKey(int ord) {
        return TheoreticalPriceDataset.describeExpiry(seriesKeys.get(ord));
    }

    @Override
    public int getItemCount(int ord) {
        // A series whose set holds no price scan reports zero items.
        return priceScanAt(ord)==null ? 0 : priceScanAt(ord).size();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.jfree.data.xy.XYDataset#getX(int, int)
     */
    @Override
    public Number getX(int series, int item) {

        double pct = getChangeValue(series, item);

        // Stored x values are changes of the underlying, converted to a price for display.
        return converter.priceFromChange(pct);
    }


    /** @return the unconverted X value of the price scan */
    private double getChangeValue(int series, int item) {
        return priceScanAt(series).get(item).getX();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.jfree.data.xy.XYDataset#getY(int, int)
     */
    @Override
    public Number getY(int series, int item) {
      return priceScanAt(series).get(item).getY();
    }

    /**
     * @param seriesOrd JFree series index
     * @param underPrice
     * @return trading calculation value which can then be set as axis marker for 'ghost' points etc.
     */
    @Override
    public Number getValueAt(int seriesOrd, double underPrice) {
        PriceScanIf scan = priceScanAt(seriesOrd);
        if (scan == null) return Double.NaN;
        // The price is turned back into a change before the lookup, the inverse of getX.
        return PriceScanUtil.interpolate(scan, converter.changeFromPrice(underPrice));
    }


    /** Stores the price set and updates the converter's domain type, or removes the stored set
     * @param expSel
     * @param set2
     */
    public void putPriceSet(ExpirySelector expSel, TheoreticalPriceSet set2) {
        // A missing set, or the invalid set for the total selection, removes the stored set
        if (set2 == null || expSel.isAll() && set2 == BaseAggregationModel.NOT_AGGREGATED_TPS) {
            // Removing a selection that is not stored changes nothing and fires no event.
            if (!priceSets.containsKey(expSel)) {
                return;
            }
            priceSets.remove(expSel);
        } else {
            priceSets.put(expSel, set2);
            // The converter serves all series, so the last stored set decides the domain type.
            converter.setDomainType(set2.undDomainType());
        }
        rebuildSeries();
    }

    /** Rebuilds datasource list, and notifies all listeners of change.
     *
     */
    protected void rebuildSeries() {
        // Keys and sets are rebuilt together from the same map so that index ord matches in both
        // lists.
        seriesKeys.clear();
        priceScans.clear();
        seriesKeys.addAll(priceSets.keySet());
        priceScans.addAll(priceSets.values());
        fireDatasetChanged();
    }

    /**
     * @param ord
     * @return price scan of the series
     */
    private PriceScanIf priceScanAt(int ord) {
        return priceScans.get(ord).getPriceScan();
    }

    /** Clears all series */
    public void clear() {
        priceSets.clear();
        seriesKeys.clear();
        priceScans.clear();
        fireDatasetChanged();
    }

}
