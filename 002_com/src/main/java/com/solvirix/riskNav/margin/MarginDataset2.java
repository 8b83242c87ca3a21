/*
 * Presents margin scenario data from a MarginModel2 to JFreeChart as an XY dataset, with one
 * series per model entry, and owns the view datasets that each take this instance when built. The
 * constructor builds the views and the price, summary and volatility scan datasets, then computes
 * the domain range. recomputeRange reloads the extremes view, clears the scaled view's cache and
 * notifies this dataset and each existing sub-dataset through fireAllChanges. X values go from raw
 * model values to axis values through the context's DomainAxisMode, and convertValue maps them
 * back. Series visibility, the range mode and the axis mode all come from the shared
 * MarginContext.
 */
package com.solvirix.riskNav.margin;

import com.ib.chart.data.ScrollableDomainInfo;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Lists;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.PriceScanScenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.riskNav.model.ScanCapabilityFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

import riskenv.ia.PriceScanIf.PriceScanType;

public class MarginDataset2 extends AbstractXYDataset implements ScrollableDomainInfo, DomainInfo, MarginDataset {

    /**
     * Starting value for recomputeRange, kept as the domain range in Full mode; its infinite
     * bounds also mean "no price seen yet" to minOfRanges and maxOfRanges.
     */
    private final static Range UNBOUNDED_RANGE = new Range(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    private static final String EUP_LABEL = Messages.getString("MarginNotes.EUp");
    private static final String EDOWN_LABEL = Messages.getString("MarginNotes.EDown");
    private static final String UP_LABEL = Messages.getString("MarginNotes.Up");
    private static final String DOWN_LABEL = Messages.getString("MarginNotes.Down");

    /**
     * Source of all series data; it is also handed to the axis mode on each raw-to-domain
     * conversion.
     */
    private final MarginModel2 scenarioData;
    private final ClassGroup classGroup;
    private final MarginContext marginConfig;

    private final ScenarioExtremesDataset primaryDataset;
    private final CoverFractionDataset volDatasetView;
    private final CachedScaledDataset gridDownDatasetView;
    private final ActivePriceDataset gridUpDatasetView;
    private final WeightedDataset pvDatasetView;
    private final TheoreticalPriceDataset baseDataset;
    private final TheoreticalPriceDataset volDataset;
    private final ScanDataset priceDataset;

    /**
     * Replaced as a whole by recomputeRange, and only while ScenarioKey.getTag() is non-null;
     * getDomainBounds returns it unchanged.
     */
    private Range domainRange;

    public MarginDataset2(ClassGroup classGroup, MarginModel2 scenarioData, MarginContext marginConfig) {
        super();

        this.scenarioData = scenarioData;
        this.classGroup = classGroup;
        this.marginConfig = marginConfig;

        // Every view reads back through this instance, so all of them must exist before the
        // recomputeRange call at the end, which calls primaryDataset.loadValues and
        // gridDownDatasetView.clearCache.
        primaryDataset = new ScenarioExtremesDataset(this);
        gridDownDatasetView = new CachedScaledDataset(this);
        gridUpDatasetView = new ActivePriceDataset(this);
        pvDatasetView = new WeightedDataset(this);
        baseDataset = new TheoreticalPriceDataset(this, scenarioData.asPriceView(), marginConfig.getRules());
        // types is set only for the VolatilityProducts tab category, where it names the two
        // price-grid and two PV scan types; otherwise null goes to the summary scan dataset.
        List<PriceScanType> types = null;
        if (RiskNavConstants.TabCategory.VolatilityProducts == ClassGroupMargin.getTabCategory(classGroup)) {
            types = Lists.asList(new PriceScanType[] {
                    PriceScanType.PS_TYPE_PRICE_GRID_DOWN,
                    PriceScanType.PS_TYPE_PRICE_GRID_UP,
                    PriceScanType.PS_TYPE_PVU,
                    PriceScanType.PS_TYPE_PVD
            });
        }
        // Null when the volatility scan feature flag is off, which is why fireAllChanges checks it
        // and why getVolDataset can return null; this scan gets the rules wrapped by
        // ScanCapabilityFactory and marginConfig::isAllowed.
        volDataset = !FeatureFlags.isVolatilityScanEnabled() ? null : new ScanDataset(this, scenarioData.asSummaryView(), types, ScanCapabilityFactory.wrap(marginConfig.getRules()),
                marginConfig::isAllowed,
                2 * 2);
        // The volatility-view scan gets the unwrapped rules and marginConfig::isCompact where the
        // summary scan gets isAllowed.
        priceDataset = new ScanDataset(this, scenarioData.asVolatilityView(), null, marginConfig.getRules(), marginConfig::isCompact, 1 * 1);
        volDatasetView = new CoverFractionDataset(this);

        // Runs last, once every dataset it reloads or notifies exists.
        recomputeRange();
    }

    @Override
    public MarginDataset2 getModel() {
        return this;
    }

    /**
     * Each view accessor returns the instance built in the constructor, the same one on every
     * call, so listeners added to it stay attached.
     */
    @Override
    public MarginDataset getCompound() {
        return gridDownDatasetView;
    }

    @Override
    public MarginDataset getAbsolute() {
        return primaryDataset;

    }

    @Override
    public MarginDataset getRelative() {
        return volDatasetView;
    }

    @Override
    public MarginDataset getScaled() {
        return gridUpDatasetView;
    }

    @Override
    public MarginDataset getShifted() {
        return pvDatasetView;
    }

    @Override
    public MarginModel2 getTicks() {
        return scenarioData;
    }

    /**
     * getPriceDataset serves the theoretical-price view, getVolDataset the summary scan and
     * getPvDataset the volatility-view scan.
     */
    public XYDataset getPriceDataset() {
        return baseDataset;
    }

    public XYDataset getVolDataset() {
        return volDataset;
    }

    public XYDataset getPvDataset() {
        return priceDataset;
    }

    public DomainOrder getDomainOrder() {
        return DomainOrder.ASCENDING;
    }

    /**
     * The result always equals scenarioData.isBlocked(): with the tag set, a blocked model also
     * triggers recomputeRange, and an unblocked one returns false, the same value.
     */
    boolean refreshRange() {

        boolean result = scenarioData.isBlocked();

        if (ScenarioKey.getTag() != null) {
            if (result) {
                recomputeRange();
                return true;
            }
            result = false;
        }

        return result;
    }

    /**
     * Without the tag this does nothing, and domainRange and the views are left as they were.
     */
    void recomputeRange() {
        Model.Range range = marginConfig.getRange();
        Range calculatedRange = UNBOUNDED_RANGE;
        if (ScenarioKey.getTag() != null) {
            // Full keeps the unbounded range; Default takes each matched scenario's down and up
            // prices, and any other mode takes its extreme prices.
            if (range != Model.Range.Full) {
                double minValue, maxValue;
                minValue = calculatedRange.getLowerBound();
                maxValue = calculatedRange.getUpperBound();

                // Example: matched groups with down/up prices 90/110 and 95/120 give min 90 and
                // max 120; NaN prices are ignored, and groups with no PriceBand of that name are
                // skipped.
                for (ScenarioGroup group : classGroup.getGroups()) {

                    if (marginConfig.matchesGroup(group)) {

                        PriceBand scenario = scenarioData.lookupByName(group.getName());
                        if (scenario != null) {

                            final double downPrice, upPrice;

                            downPrice = (range == Model.Range.Default) ? scenario.getDownPrice() : scenario.getExtremeDownPrice();
                            upPrice = (range == Model.Range.Default) ? scenario.getUpPrice() : scenario.getExtremeUpPrice();

                            minValue = minOfRanges(minValue, downPrice);
                            maxValue = maxOfRanges(maxValue, upPrice);
                        }
                    }
                }
                // Only finite bounds go through the axis mode; if no group contributed on a side,
                // that side keeps its infinite bound.
                DomainAxisMode mode = marginConfig.getAxisMode();
                calculatedRange = new Range(Double.isInfinite(minValue) ? minValue : mode.getDomainValue(minValue, scenarioData),
                        Double.isInfinite(maxValue) ? maxValue : mode.getDomainValue(maxValue, scenarioData));
            }
            // Stored first; then the extremes view reloads, the scaled view's cache is dropped and
            // every dataset is notified.
            this.domainRange = calculatedRange;

            primaryDataset.loadValues();
            gridDownDatasetView.clearCache();
            fireAllChanges();
        }
    }

    /**
     * Uses the bounds JFreeChart finds by iterating every X value; if that yields null and the tag
     * is set, it falls back to a band 1% around the primary and secondary values. Example: values
     * 100 and 105 give 99.0 to 106.05.
     */
    @Override
    public Range getScrollableDomainBounds() {
        Range result = null;
        result = DatasetUtilities.iterateDomainBounds(this);
        if (ScenarioKey.getTag() != null) {
            if (result == null) {
                double f = 0.99, c = 1.01;
                double d = scenarioData.getSecondaryValue();
                double b = scenarioData.getPrimaryValue();
                result = new Range(Math.min(f * d, f * b), Math.max(c * d, c * b));
            }
        }
        return result;
    }

    @Override
    public double getDomainLowerBound(boolean bln) {
        return getDomainBounds(bln).getLowerBound();
    }

    @Override
    public double getDomainUpperBound(boolean bln) {
        return getDomainBounds(bln).getUpperBound();
    }

    /**
     * includeInterval is ignored; the lower- and upper-bound getters also read this stored range.
     */
    @Override
    public Range getDomainBounds(boolean includeInterval) {
        return domainRange;
    }

    /**
     * A hidden series reports zero items; with the tag set, a visible series' count comes from the
     * model by scenario id, otherwise it is 1.
     */
    @Override
    public int getItemCount(int i) {
        boolean result = isSeriesVisible(i);

        if (ScenarioKey.getTag() != null) {
            return result ? scenarioData.getIndex(getScenarioIndex(i)) : 0;
        }
        return result ? 1 : 0;
    }

    /**
     * Maps a series index to its entry's scenario id; the model's per-scenario lookups below take
     * this id, not the series index.
     */
    private Integer getScenarioIndex(int i) {
        return scenarioData.getEntry(i).getScenarioId();
    }

    /**
     * The raw model value converted to axis units; a null value passes through unchanged.
     */
    @Override
    public Number getX(int i, int i1) {
        Double rawValue = getValueAt(i, i1);
        return toDomainValue(rawValue);
    }

    /**
     * Returns the unconverted value; a hidden series gives null only while the tag is set.
     */
    @Override
    public Double getValueAt(int index, int i1) {

        boolean result = true;
        if (ScenarioKey.getTag() != null) {
            result = isSeriesVisible(index);
            if (!result) {
                return null;
            }
        }

        int scenarioIndex = getScenarioIndex(index);
        Double rawValue = scenarioData.getValueAt(scenarioIndex, i1);
        return rawValue;
    }

    /**
     * The axis mode is applied only when the tag is set and the value is non-null.
     */
    public Double toDomainValue(Double rawValue) {
        if (ScenarioKey.getTag() != null) {
            if (rawValue != null) {
                rawValue = marginConfig.getAxisMode().getDomainValue(rawValue, scenarioData);
            }
        }
        return rawValue;
    }

    /**
     * Maps an axis value back through the axis mode's getPrice; indexOfValue relies on it before
     * searching the model.
     */
    @Override
    public double convertValue(double rawValue) {
        return marginConfig.getAxisMode().getPrice(rawValue, scenarioData);
    }

    /**
     * Y comes from the model's base values for the same scenario id and item, with the same
     * hidden-series rule as getValueAt.
     */
    @Override
    public Number getY(int index, int i1) {
        boolean result = true;

        if (ScenarioKey.getTag() != null) {
            result = isSeriesVisible(index);
            if (result == false) {
                return null;
            }
        }
        int scenarioIndex = getScenarioIndex(index);
        Double rawValue = scenarioData.getBaseValue(scenarioIndex, i1);
        return rawValue;
    }

    /**
     * The axis value is converted with convertValue first, then the model finds the item index
     * within that scenario.
     */
    @Override
    public int indexOfValue(int index, double domainValue) {
        double actualValue = convertValue(domainValue);
        return scenarioData.findIndex(getScenarioIndex(index), actualValue);
    }

    /**
     * Decided by marginConfig for the entry's ScenarioKey; a hidden series yields zero items and,
     * with the tag set, null values.
     */
    @Override
    public boolean isSeriesVisible(int index) {
        return marginConfig.isApplicable(scenarioData.getEntry(index));
    }

    /**
     * Series indices address model entries in order; each entry's scenario id is looked up
     * separately for its data.
     */
    @Override
    public int getSeriesCount() {
        return scenarioData.getDefaultCount();
    }

    @Override
    public ScenarioKey getSeriesInfo(int index) {
        return scenarioData.getEntry(index);
    }

    /**
     * Listeners of this dataset are told first, then the five views, then the three scan and price
     * datasets via refresh.
     */
    void fireAllChanges() {
        fireDatasetChanged();
        primaryDataset.fireChange();
        gridUpDatasetView.fireChange();
        volDatasetView.fireChange();
        gridDownDatasetView.fireChange();
        pvDatasetView.fireChange();
        baseDataset.refresh();
        // the volatility dataset only exists when its feature is enabled
        if (volDataset != null) {
            volDataset.refresh();
        }
        priceDataset.refresh();
    }

    /**
     * Prints the class group, the model state, each visible series' points and, per contract, the
     * base scan value, the contract scan value and that value times the contract notional; without
     * the tag no series is printed.
     */
    public void dumpDebug() {
        System.out.println("-------------------------------------");
        if (ScenarioKey.getTag() != null) {
            System.out.println(classGroup);
            if (scenarioData instanceof ClassGroupMargin) {
                ((ClassGroupMargin) scenarioData).printDebugState();
            } else {
                System.out.println(scenarioData);
            }
        } else {
            System.out.println(scenarioData);
        }
        // Group names already printed, so each scenario group header appears once.
        Set<String> groups = new HashSet<>();
        for (int seriesIdx = 0; seriesIdx < getSeriesCount(); ++seriesIdx) {
            if (ScenarioKey.getTag() == null) {
                return;
            }
            if (isSeriesVisible(seriesIdx)) {
                ScenarioKey scenarioKey = getSeriesInfo(seriesIdx);
                if (groups.add(scenarioKey.getGroupName())) {
                    System.out.println(scenarioKey.getScenarioGroup() + "; markToSettlement=" + scenarioKey.getScenarioGroup().isMarkToSettlement());
                }
                double base = scenarioData.getMissingValue(scenarioKey.getScenarioId());
                System.out.print("\t" + scenarioKey.getScenarioId() + "(" + scenarioKey.getScenarioName() + ");base=" + base + ";s=" + getItemCount(seriesIdx) + "[");
                for (int valueIdx = 0; valueIdx < getItemCount(seriesIdx); ++valueIdx) {
                    System.out.print("(" + getXValue(seriesIdx, valueIdx) + ";" + getYValue(seriesIdx, valueIdx) + ")");
                }
                System.out.println("]");
                for (ContractID contractId : classGroup.getContratcs()) {

                    PriceScanScenario baseScenario = scenarioKey.getScenario().getPriceScan(classGroup.getBaseContractId());
                    PriceScanScenario contractScenario = scenarioKey.getScenario().getPriceScan(contractId);
                    // Stays NaN unless the model is a ClassGroupMargin, so the third value printed
                    // per point is then NaN too.
                    double notional = Double.NaN;

                    boolean isClassGroup = scenarioData instanceof ClassGroupMargin;
                    if (isClassGroup) {
                        notional = ((ClassGroupMargin) scenarioData).getContractNotional(contractId);
                    }
                    System.out.print("\t\t" + contractId + ": s=" + baseScenario.size() + "[");
                    for (int valueIdx = 0; valueIdx < baseScenario.size(); ++valueIdx) {

                        double weighted = contractScenario.asDouble(valueIdx);
                        System.out.print("(" + baseScenario.asDouble(valueIdx) + ";" + weighted + ";" + weighted * notional + ")");
                    }
                    System.out.println("]");
                }
            }
        }
        System.out.println("-------------------------------------");
    }

    /**
     * With the tag set, a NaN candidate is ignored and an infinite accumulator (the starting
     * value) is replaced by the candidate; without the tag the candidate always wins.
     */
    private static double maxOfRanges(double a, double b) {
        if (ScenarioKey.getTag() != null) {
            if (!Double.isNaN(b)) {
                return Double.isInfinite(a) ? b : Math.max(a, b);
            } else {
                return a;
            }
        }

        return b;
    }

    /**
     * Same rule as maxOfRanges for the lower bound, using Math.min.
     */
    private static double minOfRanges(double a, double b) {
        if (ScenarioKey.getTag() != null) {
            if (!Double.isNaN(b)) {
                return Double.isInfinite(a) ? b : Math.min(a, b);
            } else {
                return a;
            }
        }

        return b;
    }

    /**
     * The entry's ScenarioKey itself is the series key, so series are identified by their entries.
     */
    @Override
    public Comparable getSeriesKey(int i) {
        ScenarioKey scenarioKey = getSeriesInfo(i);
        return scenarioKey;
    }

    /**
     * Package-level static accessors give the view classes read access to this instance's private
     * state.
     */
    static MarginContext getConfig(MarginDataset2 marginDataset2) {
        return marginDataset2.marginConfig;
    }

    static Integer getScenarioIndexOf(MarginDataset2 marginDataset2, int i) {
        return marginDataset2.getScenarioIndex(i);
    }

    static MarginModel2 getScenarioData(MarginDataset2 marginDataset2) {
        return marginDataset2.scenarioData;
    }

    static String getEUpLabel() {
        return EDOWN_LABEL;
    }

    static String getDownLabel() {
        return DOWN_LABEL;
    }

    static String getUpLabel() {
        return UP_LABEL;
    }

    static String getEDownLabel() {
        return EUP_LABEL;
    }

    static ClassGroup getClassGroup(MarginDataset2 marginDataset2) {
        return marginDataset2.classGroup;
    }

    static ScenarioExtremesDataset getPrimaryDatasetOf(MarginDataset2 marginDataset2) {
        return marginDataset2.primaryDataset;
    }

    static ActivePriceDataset getVolDatasetOf(MarginDataset2 marginDataset2) {
        return marginDataset2.gridUpDatasetView;
    }
}
