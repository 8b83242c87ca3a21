/*
 * Adapts price-scan data into a JFreeChart XY dataset with up to five series, indexed 0 to 4:
 * primary, vol-coord, PVU, PVD and PVT. Each instance reads from either one delta scan or a
 * theoretical price set; the constructor used decides which, and the other is left null. Every
 * accessor checks the delta scan first. Static helpers work out the series count, legend key, scan
 * type and name from the plot type, data and flags, and the instance methods delegate to them. X
 * values are raw scan x values, optionally scaled by 100, then mapped through the
 * PriceChangeCalculator. Y values are read straight from the scan.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanUtil;
import com.solvirix.riskNav.util.Messages;

import java.awt.geom.Point2D;

import ji18n.RiskNavLanguage;

import org.jfree.data.xy.AbstractXYDataset;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Converts a theoretical price set to a JFreeChart dataset.
 */
public class PriceDataSet extends AbstractXYDataset implements PriceSetDataset {
    /**
     * Series indexes shared by countSeries, seriesKey, scanTypeFor, getItemCount and scanFor,
     * which must all agree on this numbering.
     */
    public static final int PRIMARY_SERIES = 0;
    public static final int VOLCOORD_SERIES = 1;
    public static final int PVU_SERIES = 2;
    public static final int PVD_SERIES = 3;
    public static final int PVT_SERIES = 4;


    /**
     * Message key that legendName formats with the most-recent legend key.
     */
    private static final String TOTAL_LEGEND = "TotalLegend";

    private final TheoreticalPriceSet theoreticalSet;
    private final PriceScan deltaScan;
    private final ContractID conid;
    private final PriceDataSet.PlotType plotType;
    private final PriceChangeCalculator domain;
    /**
     * When true, getRawX multiplies scan x by 100 and getValueAt divides by 100 to undo it. The
     * delta-scan constructor always sets it false.
     */
    private final boolean percentChange;

    /**
     * Only PrimaryReal and PrimaryWhatIf count as primary; the Osa variants and all other types do
     * not.
     */
    private static boolean isPrimaryType(PriceDataSet.PlotType type) {
        return (type == PriceDataSet.PlotType.PrimaryReal) || (type == PriceDataSet.PlotType.PrimaryWhatIf);
    }

    /**
     * In delta mode the count is 1 if the scan has points, else 0. With no delta scan and no set
     * it is 0. A non-primary set, or a primary set with a null model, gives 1. For a primary set
     * the result is 1 or 5. Example: vol-coord on and valid gives 1+1, then +3 = 5. Vol-coord off,
     * with an extended scan and a defaulted model, jumps straight to 5. Neither case stays at 1.
     */
    public static int countSeries(PriceDataSet.PlotType type, PriceScan deltaScan, TheoreticalPriceSet theoreticalSet, RiskFlags model) {
        int seriesCount;
        if (deltaScan == null) {
            // Price scans
            seriesCount = 0;
            if (theoreticalSet != null) {
                seriesCount += 1;

                // Include the primary set always.
                boolean primarySer = isPrimaryType(type);
                if (primarySer) {
                    if (model == null) {
                        return seriesCount;
                    }
                    // See if we want to show any extra series
                    // depending on what's available
                    boolean volCoordSer = model.isVolCoord()
                            && theoreticalSet.hasValidScan(PriceScanType.PS_TYPE_VOLCOORD);
                    if (volCoordSer) {
                        seriesCount += 1;
                    }

                    // With an extended scan and a defaulted model, every index up to PVT is counted
                    // even if vol-coord is off. Counting through index 4 is what lets the PVU, PVD
                    // and PVT indexes (2 to 4) be reached.
                    primarySer = theoreticalSet.hasExtPscan()
                            && model.isDefaulted();
                    if (primarySer) {
                        seriesCount = PVT_SERIES + 1;
                    } else {
                        if (volCoordSer) {
                            seriesCount += 3;
                        }
                    }
                }
            }
        } else {
            // A delta dataset has at most one series, whatever the plot type.
            seriesCount = deltaScan.size() > 0 ? 1 : 0;
        }


        return seriesCount;
    }

    /**
     * Only the primary series depends on plot type and name. Unhandled plot types and indexes
     * outside 0 to 4 give an empty string.
     */
    public static String seriesKey(int series, PriceDataSet.PlotType type, String name) {
        String key = "";
        switch (series) {
            case PRIMARY_SERIES:
                switch (type) {
                    case PrimaryReal:
                        key = PlotLegendPanel.realLegendKey;
                        break;
                    case PrimaryWhatIf:
                    case AddedHypo:
                        key = PlotLegendPanel.whatIfLegendKey;
                        break;
                    case ReplacedHypo:
                    case AddedOneDay:
                    case Split:
                        key = legendName(name);
                        break;
                    default:
                        break;
                }
                break;
            case VOLCOORD_SERIES:
                key = PlotLegendPanel.clsVolCoordLegendKey;
                break;
            case PVU_SERIES:
                key = PlotLegendPanel.volUpLegendKey;
                break;
            case PVD_SERIES:
                key = PlotLegendPanel.volDownLegendKey;
                break;
            case PVT_SERIES:
                key = PlotLegendPanel.oneDayBeforeKey;
                break;
            default:
                break;
        }

        return key;
    }

    /**
     * The primary series and any index outside 1 to 4 fall through to the plain PS_TYPE_PS scan.
     */
    public static PriceScanType scanTypeFor(int series) {
        PriceScanType type = PriceScanType.PS_TYPE_PS;
        switch (series) {
            case PRIMARY_SERIES:
                break;
            case VOLCOORD_SERIES:
                type = PriceScanType.PS_TYPE_VOLCOORD;
                break;
            case PVU_SERIES:
                type = PriceScanType.PS_TYPE_PVU;
                break;
            case PVD_SERIES:
                type = PriceScanType.PS_TYPE_PVD;
                break;
            case PVT_SERIES:
                type = PriceScanType.PS_TYPE_PVT;
                break;
        }

        return type;
    }

    /**
     * A non-null name wins. Otherwise the legend key is used, and for ReplacedHypo, AddedOneDay
     * and Split the null name makes legendName log a warning and return the most-recent key.
     */
    public static String seriesName(int series, String name, PriceDataSet.PlotType type) {
        String serName = name;

        if (serName == null) {
            serName = seriesKey(series, type, null).toString();
        }

        return serName;
    }

    /**
     * A name containing the most-recent key takes precedence over the " (" rule. Example: "Acct
     * (3)" gives the localized RiskNav.Total string followed by " (3)", cut from the last " (".
     * Any other name is returned unchanged with a warning.
     */
    private static String legendName(String name) {
        String legendKey;
        if (name == null) {
            LogWriter.Warn(PriceDataSet.class, "Problem with determining series key");
            legendKey = PlotLegendPanel.mostRecentKey;
        } else { // handle generic key assignment
            if (name.contains(PlotLegendPanel.mostRecentKey)) {
                legendKey = Messages.format(TOTAL_LEGEND, PlotLegendPanel.mostRecentKey);
            } else if (name.contains(" (")) {
                legendKey = RiskNavLanguage.getInstance().getString("RiskNav.Total") + name.substring(name.lastIndexOf(" ("));
            }
            else {
                LogWriter.Warn(PriceDataSet.class, "Problem with determining series key");
                legendKey = name;
            }
        }

        return legendKey;
    }

    /**
     * May be null. Then countSeries reports only the primary series and getItemCount applies no
     * flag filtering.
     */
    private RiskFlags model = null;
    private final String name;

    /**
     * The domain type is chosen from the contract via PriceScanUtil.usesPercentageChange.
     * usePercentage only reaches the PriceChangeCalculator; percentChange stays false.
     */
    public PriceDataSet(PriceScan deltaScan, ContractID contractId, PriceDataSet.PlotType type, RiskFlags model, ChartView chartType, String plotName, boolean usePercentage) {
        super();
        this.model = model;
        this.theoreticalSet = null;
        this.deltaScan = deltaScan;
        this.plotType = type;
        this.percentChange = false;
        this.conid = contractId;
        UnderDomainType domainType = PriceScanUtil.usesPercentageChange(conid) ? UnderDomainType.PercentageChange : UnderDomainType.AbsolutePrice;
        this.domain = new PriceChangeCalculator(chartType, domainType, usePercentage);
        this.name = plotName;
    }

    /**
     * scanSet must be non-null, since its conid and domain type are read here.
     */
    public PriceDataSet(TheoreticalPriceSet scanSet, PriceDataSet.PlotType type, RiskFlags model, boolean percentChange, ChartView chartType, String plotName, boolean usePercentage) {
        super();
        this.model = model;
        this.theoreticalSet = scanSet;
        this.deltaScan = null;
        this.plotType = type;
        this.percentChange = percentChange;
        this.conid = scanSet.getConid();
        this.domain = new PriceChangeCalculator(chartType, scanSet.undDomainType(), usePercentage);
        this.name = plotName;
    }

    public boolean isPrimary() {
        return isPrimaryType(plotType);
    }

    @Override
    public int getSeriesCount() {
        return countSeries(plotType, deltaScan, theoreticalSet, model);
    }

    /**
     * Delta datasets have no marked value and return NaN.
     */
    public double getMarkedValue() {
        double value;
        if (theoreticalSet == null) {
            value = Double.NaN;
        } else {
            value = theoreticalSet.getMarkedMarketValue();
        }
        return value;
    }

    @Override
    public Comparable<String> getSeriesKey(int series) {
        return seriesKey(series, plotType, name);
    }

    public String getSeriesName(int series) {
        return seriesName(series, name, plotType);
    }

    /**
     * Every series of a delta dataset has the delta scan's size. For a set, the PS scan size is
     * the default, and with a model each series is zeroed unless its flag is on: isPm for
     * PrimaryReal/PrimaryWhatIf, isFund for AddedHypo. Other primary types and indexes outside 0
     * to 4 keep the PS size.
     */
    @Override
    public int getItemCount(int series) {
        int size;
        if (deltaScan != null)
            size = deltaScan.size();
        else if (theoreticalSet != null) {
            size = scanSize(theoreticalSet, PriceScanType.PS_TYPE_PS);
            if (model != null) {
                switch (series) {
                case PRIMARY_SERIES:
                    switch (plotType) {
                    case PrimaryReal:
                    case PrimaryWhatIf:
                        size = model.isPm() ? size : 0;
                        break;
                    case AddedHypo:
                        size = model.isFund() ? size : 0;
                        break;
                    case AddedOneDay:
                    case ReplacedHypo:
                    case Split:
                        break;
                    default:
                        break;
                    }
                    break;
                case VOLCOORD_SERIES:
                    size = model.isVolCoord() ? scanSize(theoreticalSet, PriceScanType.PS_TYPE_VOLCOORD) : 0;
                    break;
                case PVU_SERIES:
                    size = model.isPvu() ? scanSize(theoreticalSet, PriceScanType.PS_TYPE_PVU) : 0;
                    break;
                case PVD_SERIES:
                    size = model.isPvd() ? scanSize(theoreticalSet, PriceScanType.PS_TYPE_PVD) : 0;
                    break;
                case PVT_SERIES:
                    size = model.isPvt() ? scanSize(theoreticalSet, PriceScanType.PS_TYPE_PVT) : 0;
                    break;
                }
            }
        } else {
            size = 0;
        }
        return size;
    }

    /**
     * A scan type the set does not hold counts as 0 points.
     */
    private static int scanSize(TheoreticalPriceSet set, PriceScanType scanType) {
        PriceScan scan = set.getPriceScan(scanType);
        return scan == null ? 0 : scan.size();
    }

    /**
     * The raw x is in the scan's change units; priceFromChange turns it into the value shown on
     * the axis.
     */
    @Override
    public Number getX(int series, int item) {
        double price = getRawX(series, item);
        return domain.priceFromChange(price);
    }

    private double getRawX(int series, int item) {
        double rawX;
        if (deltaScan != null) {
            rawX = deltaScan.getPoint(item).getX();
        } else {
            PriceScanType type = scanTypeFor(series);
            final PriceScan scan = theoreticalSet.getPriceScan(type);
            // In delta mode the series index is ignored. A missing scan yields a (0,0) point
            // instead of failing.
            Point2D.Double pt = scan == null ? new Point2D.Double() : scan.get(item);
            // Example: a change of 0.05 becomes 5.0 when percentChange is set, matching the
            // division by 100 in getValueAt.
            rawX = percentChange ? pt.x * 100 : pt.x;
        }
        return rawX;
    }

    protected void notifyChanged() {
        fireDatasetChanged();
    }

    /**
     * Unlike getRawX, which looks scans up through scanTypeFor, this uses scanFor. A missing scan
     * or an item past the scan's end gives NaN, so the chart shows a gap rather than throwing.
     */
    @Override
    public Number getY(int series, int item) {
        PriceScanIf subset;
        if (deltaScan != null) {
            return deltaScan.getPoint(item).getY();
        }
        subset = scanFor(series);

        if (subset == null) {
            return Double.NaN;
        }
        if (item >= subset.size()) {
            if (lengthWarned) {
                // The message includes getItemCount so the reported length can be compared with
                // the actual scan size.
                LogWriter.Warn(this, "Bad series length: " + series + ", " + item + " of " + getItemCount(series));
                // Cleared after the first warning, so each instance logs a bad length once.
                lengthWarned = false;
            }
            return Double.NaN;
        }
        return subset.get(item).y;
    }

    /**
     * Starts true; getY clears it after logging once.
     */
    boolean lengthWarned = true;

    /**
     * Reverses getX: the axis value is turned back into a change, the x100 scaling is undone (5.0
     * becomes 0.05), and the result is interpolated in the delta scan or in the series' scan.
     */
    @Override
    public Number getValueAt(int series, double price) {
        double priceChange = domain.changeFromPrice(price);
        if (percentChange) {
            priceChange /= 100.0;
        }
        PriceScanIf subset = deltaScan != null ? deltaScan : scanFor(series);
        return PriceScanUtil.interpolate(subset, priceChange);
    }

    /**
     * The primary series uses the set's no-argument getPriceScan. Delta datasets and indexes
     * outside 0 to 4 get null.
     */
    private PriceScanIf scanFor(int series) {
        PriceScan scan = null;
        if (theoreticalSet != null) {
            switch (series) {
            case PRIMARY_SERIES:
                scan = theoreticalSet.getPriceScan();
                break;
            case VOLCOORD_SERIES:
                scan = theoreticalSet.getPriceScan(PriceScanType.PS_TYPE_VOLCOORD);
                break;
            case PVU_SERIES:
                scan = theoreticalSet.getPriceScan(PriceScanType.PS_TYPE_PVU);
                break;
            case PVD_SERIES:
                scan = theoreticalSet.getPriceScan(PriceScanType.PS_TYPE_PVD);
                break;
            case PVT_SERIES:
                scan = theoreticalSet.getPriceScan(PriceScanType.PS_TYPE_PVT);
                break;
            }
        }
        return scan;
    }

    /**
     * Example for one primary series of 41 points: "PriceDataSet[PrimaryReal;value;1 series; 0=41,
     * items]". With zero series, "NaN" replaces the per-series counts.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PriceDataSet[").append(plotType).append(";").append(
                deltaScan != null ? "delta" : "value").append(";");

        int count = getSeriesCount();
        builder.append(count).append(" series; ");
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                builder.append(i).append("=").append(getItemCount(i)).append(",");
            }
        } else {
            builder.append("NaN");
        }
        builder.append(" items]");
        return builder.toString();
    }

	/**
	 * Only some values get series-specific handling. isPrimaryType accepts just PrimaryReal and
	 * PrimaryWhatIf, and seriesKey leaves the primary key empty for Secondary, the Osa variants,
	 * PrimaryChanges and the Secondary* totals.
	 */
	public enum PlotType
	{
	  PrimaryReal, 
	  PrimaryWhatIf, 
	  Secondary, 
	  PrimaryRealOsa, 
	  PrimaryWhatIfOsa, 
	  SecondaryOsa,
	  AddedHypo,
	  AddedOneDay,
	  ReplacedHypo,
	  Split,
	  PrimaryChanges,
	  SecondaryTotal,
	  SecondaryNetDelta,
	  SecondaryMargin
	}
}
