/*
 * Holds theoretical price scans keyed by expiry selector and exposes them as XY series for a
 * chart. The sets live in a map sorted by the selector comparator. Each change rebuilds two
 * parallel lists from that map, so series index i gives both the key used for the label and the
 * set supplying the data, in comparator order. X values pass through a domain converter on the way
 * out, and valueAt applies the inverse before interpolating in the raw scan.
 */
package com.solvirix.riskNav.view.legend;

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
 * An {@link org.jfree.data.xy.XYDataset} for containing one or more series of theoretical price
 * data.
 */
@SuppressWarnings("serial")
public class TheoreticalPriceDataset extends AbstractXYDataset implements PriceScanDataset {

	/**
	 * Returns the series label for the given expiry selector.
	 */
	public static String seriesLabel(final ExpirySelector key) {
		// An all-expiries selector gets the translated total label and the spot expiry gets the
		// spot label. Any other expiry gets its date as YYYYMMDD. The last two are followed by the
		// translated close text in parentheses.
		final String label;
		if (key.isAll()) {
			label = RiskNavLanguage.getInstance().translate("RiskNav.TotalCloseExpiry");
		}
		else {
			if (Expiry.SPOTEXPIRY.equals(key.getExpiry())) {
				label = RiskNavConstants.SPOT_LABEL + " (" + RiskNavLanguage.getInstance().translate("RiskNav.Close") + ")";
			}
			else {
				label = key.getExpiry().toYYYYMMDD() + " (" + RiskNavLanguage.getInstance().translate("RiskNav.Close") + ")";
			}
		}
		return label;
	}

	/**
	 * Source of truth for the series. Keys are unique under the comparator, so setting an existing
	 * selector replaces its set.
	 */
	private final Map<ExpirySelector, TheoreticalPriceSet> seriesByKey
		= new TreeMap<ExpirySelector, TheoreticalPriceSet>(ExpirySelector.COMPARATOR);

	/**
	 * Index views of seriesByKey, refreshed only by rebuild and clear. Readers index these lists,
	 * never the map.
	 */
	private final List<TheoreticalPriceSet> priceSets = new ArrayList<TheoreticalPriceSet>();
	private final List<ExpirySelector> seriesKeys = new ArrayList<ExpirySelector>();

	private final DomainConverter domainMapper;

	public TheoreticalPriceDataset(PriceScanChart flags) {
		domainMapper = new UnderDomainConverter(flags, TheoreticalPriceSet.UnderDomainType.PercentageChange, false);
	}

	/**
	 * @see org.jfree.data.general.SeriesDataset#getSeriesCount()
	 */
	@Override
	public int getSeriesCount() {
		return priceSets.size();
	}

	/**
	 * @see org.jfree.data.general.SeriesDataset#getSeriesKey(int)
	 */
	@Override
	public Comparable<?> getSeriesKey(int series) {
		// The label is built again on each call rather than stored.
		return seriesLabel(seriesKeys.get(series));
	}

	/**
	 * @see org.jfree.data.xy.XYDataset#getItemCount(int)
	 */
	@Override
	public int getItemCount(int series) {
		// A series index out of range throws from List.get inside priceScanAt.
		PriceScanIf priceScan = priceScanAt(series);
		if (priceScan == null) return 0;
		return priceScan.size();
	}

	/**
	 * @see org.jfree.data.xy.XYDataset#getX(int, int)
	 */
	@Override
	public Number getX(final int series, final int item) {
		return domainMapper.convert(xValueAt(series, item));
	}

	private double xValueAt(int series, int item) {
		return priceScanAt(series).getX(item);
	}

	/**
	 * @see org.jfree.data.xy.XYDataset#getY(int, int)
	 */
	@Override
	public Number getY(int series, int item) {
		// Y values are returned as stored, with no domain conversion.
		return priceScanAt(series).getY(item);
	}

	/**
	 * @see PriceScanDataset#valueAt(int, double)
	 */
	@Override
	public Number valueAt(final int series, final double x) {
		final PriceScanIf priceScan = priceScanAt(series);
		if (priceScan == null) {
			return Double.valueOf(Double.NaN);
		}

		// x is in the converted domain shown on the chart, so it is mapped back before
		// interpolating. A series with no scan yields NaN.
		return PriceScanUtil.interpolate(priceScan, domainMapper.convertInverse(x));
	}

	public void setSeries(final ExpirySelector expirySelector, TheoreticalPriceSet theorPriceSet) {
		// the empty set under the all-expiries key removes that series
		if (theorPriceSet != null && (!expirySelector.isAll() || theorPriceSet != BaseAggregationModel.EMPTY_PRICE_SET)) {
			seriesByKey.put(expirySelector, theorPriceSet);
			// The domain type is taken from the set just added, so all series share the type of
			// the most recently set one.
			domainMapper.setDomainType(theorPriceSet.undDomainType());
			rebuild();
		}
		else if (seriesByKey.containsKey(expirySelector)) {
			// A null set, or the empty set under the all-expiries key, removes the entry. When the
			// key was absent nothing changes and no event is fired.
			seriesByKey.remove(expirySelector);
			rebuild();
		}
	}

	protected void rebuild() {
		seriesKeys.clear();
		priceSets.clear();
		// keySet and values iterate in the same sorted order, which keeps the two lists aligned by
		// index.
		seriesKeys.addAll(seriesByKey.keySet());
		priceSets.addAll(seriesByKey.values());
		fireDatasetChanged();
	}
	
	private PriceScanIf priceScanAt(final int series) {
		return priceSets.get(series).getPriceScan();
	}
	
	/**
	 * Clears all series data.
	 */
	public void clear() {
		// Unlike setSeries, this leaves the converter's domain type as it was.
		seriesByKey.clear();
		seriesKeys.clear();
		priceSets.clear();
		fireDatasetChanged();
	}
}
