/*
 * Builds the panel for one price-scan chart: a single chart view with x and y axis labels, and the
 * plot series that draw into it. One set of series is created for the portfolio; when a base
 * portfolio is given, a second what-if set is created with ids shifted by SECONDARY_OFFSET. The
 * constructor lays out the panel, creates the series, registers on both portfolios and then calls
 * updateCharts(true, true), so close() must remove those listeners and detach every series.
 * Portfolio events, model changes and domain changes lead into updateCharts, applyFlags or
 * refresh. The package-level static accessors let series and tasks read and change private state
 * such as the tracked extents, the pending-refresh flag and the last price sets.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import riskenv.IaAdapterIf;
import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

import riskfeed.api.IssuerITF;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * The panel of one price-scan chart of the plot tab ({@link ScanPlotPanel.ChartId}): the chart,
 * its axis labels and the plotted series, one per portfolio and scenario, which listen to the
 * price managers of the current tab and draw into the chart.
 */
@SuppressWarnings("serial")
public class GuardFlags extends JPanel implements PortfolioListenerIf {

    /** Flow flag of the plot code: non-null on the regular flow. */
    private static final String[] GUARD = new String[0];

    /**
     * The portfolio whose series fill mainSeries; it also supplies the reference contract and the
     * real-time check.
     */
    private final Portfolio portfolio;
    /**
     * The optional what-if base portfolio: null means tabSeries stays empty and isWhatIf is false.
     */
    private final Portfolio basePortfolio;
    /**
     * Delay of reload() in the units Messages.runDelayed takes; reload unboxes it, so it must not
     * be null there.
     */
    private final Long delay;
    private final ScanPlotPanel.ChartId chartId;
    private final ScanPlotsPanel root;
    private final TabModel model;
    /**
     * Small left-aligned flow panel at the top of the layout, handed out through getPanel for
     * callers to fill.
     */
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final XAxisLabelPanel axisLabel;
    private final YAxisLabel yAxisLabel;
    private final ChartView mainChart;
    /**
     * Always the immutable one-element list around mainChart; every loop over charts runs exactly
     * once.
     */
    private final List<ChartView> charts;
    private final AxisRangeSynchronizer axisSync = new AxisRangeSynchronizer();
    /**
     * OSA series of the portfolio, keyed by type; an EnumMap keeps iteration in OsaType order.
     */
    private final Map<OsaType, OsaPlotSeries> mainSeries = new EnumMap<>(OsaType.class);
    /**
     * OSA series of the base portfolio; empty when there is no base portfolio.
     */
    private final Map<OsaType, OsaPlotSeries> tabSeries = new EnumMap<>(OsaType.class);
    /**
     * Every series in creation order; index 0 is always the portfolio's TheoreticalPlotSeries,
     * which getCurrency and showVolCoordNote rely on.
     */
    private final List<AbstractPlotSeries> allSeries = new ArrayList<>();
    private UnderDomainType domainType = UnderDomainType.PercentageChange;
    /**
     * Empty until recordPriceSets stores the sets a series last received.
     */
    private Map<AggregationKey, TheoreticalPriceSet> lastPriceSets = Collections.emptyMap();
    private TheoreticalPriceSet priceSet;
    /**
     * Null until setOsaType is called; while it is null, applyFlags resubscribes every OSA series
     * rather than only the chosen type's.
     */
    private OsaType osaType;
    private boolean labelsHidden;
    /**
     * While true, syncAxes leaves the axis ranges alone; refreshChart clears it.
     */
    private boolean dragActive;
    /**
     * Set by notifyOwner and cleared by refreshChart, so a burst of updates queues a single
     * ChartRefreshTask.
     */
    private boolean refreshPending;
    /**
     * Starts at MAX_VALUE so the first tracked extent always replaces it through Math.min.
     */
    private double minValue = Double.MAX_VALUE;
    /**
     * Starts at 0, which works for Math.max because tracked extents are absolute values and never
     * negative.
     */
    private double maxValue;

    public GuardFlags(Portfolio portfolio, Portfolio basePortfolio, Long delay, ScanPlotPanel.ChartId chartId, ScanPlotsPanel root, TabModel model) {
        super(new BorderLayout());
        this.portfolio = portfolio;
        this.basePortfolio = basePortfolio;
        this.delay = delay;
        this.chartId = chartId;
        this.root = root;
        this.model = model;
        // The chart gets a label provider bound to this panel and is the only axis added to the
        // synchronizer.
        mainChart = new ChartView(this, new ScenarioLabelProvider(this));
        charts = Collections.singletonList(mainChart);
        axisSync.addAxis(mainChart);
        axisLabel = new XAxisLabelPanel(this);
        yAxisLabel = new YAxisLabel(model, delay);
        add(panel, BorderLayout.NORTH);
        add(yAxisLabel, BorderLayout.WEST);
        add(mainChart, BorderLayout.CENTER);
        add(axisLabel, BorderLayout.SOUTH);
        // The series must exist before updateCharts runs below, since updateCharts reads
        // mainSeries and tabSeries.
        createSeries(portfolio, false, mainSeries);
        if (basePortfolio != null) {
            createSeries(basePortfolio, true, tabSeries);
        }
        // Listening starts only after all series exist, so an event cannot reach an empty series
        // map.
        portfolio.addListener(this);
        if (basePortfolio != null) {
            basePortfolio.addListener(this);
        }
        // A full first load: curves reset, models asked for the current filter and a reload task
        // queued.
        updateCharts(true, true);
    }

    /** The series of a portfolio: its price sets, one per OSA type and the second vol-coordinated set. */
    private void createSeries(Portfolio pf, boolean whatIf, Map<OsaType, OsaPlotSeries> osaSeries) {
        // What-if series take the same ids as the real ones shifted by SECONDARY_OFFSET, so the
        // two sets never share an id.
        int offset = whatIf ? ChartView.SECONDARY_OFFSET : 0;
        boolean realTime = !whatIf;
        allSeries.add(new TheoreticalPlotSeries(this, "RN.Plot", whatIf ? "whatIf" : "real",
                whatIf ? PriceDataSet.PlotType.PrimaryWhatIf : PriceDataSet.PlotType.PrimaryReal,
                ChartView.PRIMARY_SERIES + offset, pf, realTime));
        // One series per OsaType value, registered both in the given map and in allSeries.
        for (OsaType type : OsaType.values()) {
            OsaPlotSeries series = new OsaPlotSeries(this, type,
                    whatIf ? PriceDataSet.PlotType.PrimaryWhatIfOsa : PriceDataSet.PlotType.PrimaryRealOsa,
                    seriesIdOf(type) + offset, pf, realTime);
            osaSeries.put(type, series);
            allSeries.add(series);
        }
        // The second vol-coordinated curve is added last, after the OSA series, with its own id
        // plus the same offset.
        allSeries.add(new UnlabeledPlotSeries(this, "RN.Plot.VolCoord2", whatIf ? "whatIfVolCoord2" : "realVolCoord2",
                whatIf ? PriceDataSet.PlotType.PrimaryWhatIf : PriceDataSet.PlotType.PrimaryReal,
                ChartView.CLS_VOL_COORD2_SERIES + offset, pf, realTime));
    }

    private static int seriesIdOf(OsaType type) {
        // Any OsaType not listed here gets CUSTOM_DATE_SERIES as its id.
        switch (type) {
        case ClsVolCoordinated:
            return ChartView.CLS_VOL_COORDINATED_SERIES;
        case Regular:
            return ChartView.REGULAR_SERIES;
        case MostRecent:
            return ChartView.MOST_RECENT_SERIES;
        case VolCoordinated:
            return ChartView.VOL_COORDINATED_SERIES;
        default:
            return ChartView.CUSTOM_DATE_SERIES;
        }
    }

    static String[] guard() {
        // Always returns the same shared empty array, never null.
        return GUARD;
    }

    // Panel

    public ScanPlotPanel.ChartId getChartId() {
        return chartId;
    }

    public JPanel getPanel() {
        return panel;
    }

    public List<ChartView> getCharts() {
        return charts;
    }

    public List<ChartView> getChartViews() {
        return charts;
    }

    public Underlying getUnderlying() {
        return model.getUnderlying();
    }

    public UnderDomainType getDomainType() {
        return domainType;
    }

    /** A new x axis domain: the charts convert their series to it. */
    public void updateDomain(UnderDomainType domainType) {
        // The same domain again is a no-op, so charts are neither converted nor resubscribed.
        if (this.domainType == domainType) {
            return;
        }
        this.domainType = domainType;
        for (ChartView chart : charts) {
            chart.updateDomain();
        }
        // After the charts have converted, every relevant series is detached and subscribed again
        // with force.
        applyFlags(this, true, true);
    }

    /** The view currency of the Y axis: the base currency of the real portfolio's price manager. */
    public Currency getCurrency() {
        // Reads the manager of allSeries' first entry; with no manager yet the result is null.
        BaseAggregationModel manager = allSeries.get(0).getStateHandler();
        return manager == null ? null : manager.getBaseCurrency();
    }

    /** The x axis domain picked in the axis label's menus: absolute prices (true) or percent changes (false). */
    public void setVolCoordNote(boolean absolute) {
        // true maps to AbsolutePrice and false to PercentageChange; updateDomain then ignores a
        // repeat of the current domain.
        updateDomain(absolute ? UnderDomainType.AbsolutePrice : UnderDomainType.PercentageChange);
    }

    /** Shows or hides the vol-coordination note under the chart's axis, as its primary series words it. */
    void showVolCoordNote(boolean visible) {
        allSeries.get(0).setVolCoordNote(visible);
    }

    public void applyFonts() {
        axisLabel.updateFonts();
        yAxisLabel.refresh(this);
    }

    public void setOsaType(OsaType osaType) {
        this.osaType = osaType;
        // Handles both maps; tabSeries is empty without a base portfolio, so only the real series
        // change then.
        for (Map<OsaType, OsaPlotSeries> seriesMap : List.of(mainSeries, tabSeries)) {
            for (Map.Entry<OsaType, OsaPlotSeries> entry : seriesMap.entrySet()) {
                OsaPlotSeries series = entry.getValue();
                // The chosen type is relabelled, re-applied and subscribed with start and force
                // true; other types are detached and cleared unless the custom-scenario rule keeps
                // them.
                if (entry.getKey() == osaType) {
                    series.clearLabel();
                    series.applyScenario();
                    series.subscribe(true, true);
                } else if (!isCustomScenarioShown(entry.getKey())) { // the custom scenario's curve stays beside the date curve chosen
                    series.detach();
                    series.resetSeries();
                }
            }
        }
    }

    /** The custom scenario's curve (the regular scenario's) is shown while the tab's custom scenario panel is open. */
    private boolean isCustomScenarioShown(OsaType type) {
        // Only the Regular type can count as the custom scenario; any other type gives a null
        // model and so false.
        OsaSubscriptionModel osa = type == OsaType.Regular ? portfolio.getTabs().getPanel(model.getTabCategory()) : null;
        return osa != null && osa.isCustomScenarioOpen();
    }

    /** Drops the series of an OSA that was switched off, as setOsaType does for the types not shown. */
    public void hideOsa(OsaType osaType) {
        for (Map<OsaType, OsaPlotSeries> seriesMap : List.of(mainSeries, tabSeries)) {
            OsaPlotSeries series = seriesMap.get(osaType);
            if (series != null) {
                series.detach();
                series.resetSeries();
            }
        }
    }

    /** VaR scenario points are values of the portfolio, so the delta plot shows none. */
    public boolean acceptsScenario(IaAdapterIf.VarScenarioType scenario) {
        // Any non-null scenario is accepted unless the filter's plot type is DeltaPosition.
        return scenario != null && model.getFilter().getPlotType() != FilterBean.ScanPlotType.DeltaPosition;
    }

    @Override
    public void onPortfolioEvents(Portfolio source, Set<PoEvent> events) {
        // Events telling that the real portfolio closed are dropped before any series is touched.
        if (PoEvent.isRealPfClosed(source, events)) {
            return;
        }
        // Events from any portfolio other than the main one are applied to the base portfolio's
        // series.
        Map<OsaType, OsaPlotSeries> osaSeries = source == portfolio ? mainSeries : tabSeries;
        if (events.contains(PoEvent.OSA_CREATED) || events.contains(PoEvent.OSA_RESOLVED)) {
            for (OsaPlotSeries series : osaSeries.values()) {
                series.clearLabel();
                // A refresh task is queued on the event thread only for series whose scenario
                // could be applied.
                if (series.applyScenario()) {
                    SwingUtilities.invokeLater(new ScanRefreshTask(this, source, series.seriesId));
                }
            }
        }
        if (events.contains(PoEvent.BASE_CURRENCY)) {
            yAxisLabel.refresh(this); // the y axis names the new base currency
        }
        // A rename changes series labels, so every OSA series of the source drops its label before
        // the charts redraw.
        if (events.contains(PoEvent.NAME_CHANGED)) {
            for (OsaPlotSeries series : osaSeries.values()) {
                series.clearLabel();
            }
            refresh();
        }
    }

    /** Labels follow the model; new data is requested when asked for, forced (the curves cleared first) when the inputs changed. */
    public void updateCharts(boolean updateData, boolean changeInputs) {
        // changeInputs clears all curves and chart state first, so no curve drawn for the old
        // filter stays.
        if (changeInputs) {
            reset(); // a new filter: the curves drawn give way to those the models publish for it
        }
        Underlying underlying = model.getUnderlying();
        for (Map<OsaType, OsaPlotSeries> series : Arrays.asList(mainSeries, tabSeries)) {
            // the Delta Position's curve (the most-recent scenario's) while that plot is shown, else the date curve chosen, and the custom scenario's while its panel is open, once its scenario is subscribed
            for (OsaType type : OsaType.values()) {
                OsaPlotSeries shown = series.get(type);
                // For a DeltaPosition plot the MostRecent series is chosen whatever osaType holds;
                // otherwise the series of osaType. The Regular series is also chosen while the
                // custom scenario panel is open. A chosen series is bound only if it exists and
                // its scenario applies.
                if ((type == (model.getFilter().getScanPlotType() == FilterBean.ScanPlotType.DeltaPosition ? OsaType.MostRecent : osaType) || isCustomScenarioShown(type))
                        && shown != null && shown.applyScenario()) {
                    // The series' manager is pointed at the current underlying before it is told
                    // of the filter.
                    shown.getStateHandler().setModelListener(underlying);
                    shown.getStateHandler().onModelChanged(model.getFilter());
                }
            }
        }
        com.ib.jolt.ref.contract.ContractID reference = portfolio.getReferenceConid(); // a beta-weighted curve is shown over the reference contract's moves
        // The x axis follows the reference contract for a beta-weighted chart with a reference
        // set. Otherwise it follows the underlying's contract, or INVALID_CONID when there is no
        // underlying or it has no contract id.
        axisLabel.updateForUnderlying(underlying, model.getAggregationType(chartId),
                model.getAggregationType(chartId) == FilterBean.PlotAggregationType.BETA_WEIGHTED && reference != null ? reference
                : underlying == null || underlying.getContractId() == null ? com.ib.jolt.ref.contract.ContractID.INVALID_CONID : underlying.getContractId(),
                model.getTabCategory());
        yAxisLabel.refresh(this);
        if (updateData) {
            // A data update is queued with zero delay, unlike reload(), which waits the panel's
            // delay.
            Messages.runDelayed(new ScanReloadTask(this, true, changeInputs), 0L);
        }
    }

    public void reset() {
        for (AbstractPlotSeries series : allSeries) {
            series.resetSeries();
        }
        for (ChartView chart : charts) {
            chart.reset();
        }
        // The tracked extents go back to their starting values so the next scans are measured
        // afresh.
        minValue = Double.MAX_VALUE;
        maxValue = 0.0;
    }

    public void setAutoRange(boolean autoRange) {
        // Turning auto range off does nothing here; the charts keep their current ranges.
        if (!autoRange) {
            return;
        }
        for (ChartView chart : charts) {
            chart.restoreAutoRangeBounds();
        }
    }

    public void onDataChanged() {
        notifyOwner(this);
    }

    /** Asks every price manager for its data again. */
    public void reload() {
        // Unlike updateCharts, this always treats the inputs as changed and waits the configured
        // delay.
        Messages.runDelayed(new ScanReloadTask(this, false, true), delay.longValue());
    }

    public void refresh() {
        for (ChartView chart : charts) {
            // Labels are refreshed before the chart repaints, so the repaint shows the new labels.
            chart.refreshLabels();
            chart.refresh();
        }
    }

    public void onModelChanged() {
        updateCharts(true, true);
    }

    public void refreshDisplays() {
        axisLabel.refreshTexts();
        axisLabel.refreshLabelFromSelection();
        yAxisLabel.refresh(this);
    }

    /** The portfolios changed their settings: the series listen to the managers now current. */
    public void updateSettings() {
        applyFlags(this, true, true);
    }

    public void close() {
        // Listeners are removed first, so no portfolio event reaches series that are being
        // detached.
        portfolio.removeListener(this);
        if (basePortfolio != null) {
            basePortfolio.removeListener(this);
        }
        for (AbstractPlotSeries series : allSeries) {
            series.detach();
        }
        for (ChartView chart : charts) {
            // Each chart leaves the axis synchronizer before it is closed.
            axisSync.removeAxis(chart);
            chart.close();
        }
    }

    // Accessors for the series, tasks and listeners of this package

    static boolean acceptsUpdate(GuardFlags owner, TabCategory tab, ScanFilter filter, Underlying underlying, IssuerITF issuer) {
        // An update is accepted only for this panel's tab category. A null filter, underlying or
        // issuer matches anything.
        if (tab != owner.model.getTabCategory()) {
            return false;
        }
        // Plot types are compared by their enum names, not by identity.
        if (filter != null && !filter.getPlotType().name().equals(owner.model.getFilter().getPlotType().name())) {
            return false;
        }
        Underlying current = owner.model.getUnderlying();
        if (underlying != null && current != null && !underlying.equals(current)) {
            return false;
        }
        // Passes when either side has no issuer, the model's issuer is the all-issuer choice, or
        // the wrapped issuer equals the model's.
        return issuer == null || owner.model.getIssuer() == null || owner.model.getIssuer().isAll()
                || owner.model.getIssuer().equals(new IssuerWrapper(issuer));
    }

    static void recordPriceSets(GuardFlags owner, Map<AggregationKey, TheoreticalPriceSet> priceSets, String debugId, Portfolio scenario) {
        // Stores the map reference itself; a later call replaces it.
        owner.lastPriceSets = priceSets;
        LogWriter.Debug(owner, new Object[] { debugId, scenario.getName(), Integer.valueOf(priceSets.size()) });
    }

    /**
     * Widens the extents of the data seen with the scans of the sets and tells whether they
     * reach past the given value, so the slicers must be placed anew.
     */
    static boolean hasVisibleSets(GuardFlags owner, Collection<TheoreticalPriceSet> sets, double value, boolean track) {
        // Null sets are skipped before the scans are handed on; a set whose scan is null is
        // skipped there.
        List<PriceScan> scans = new ArrayList<>();
        for (TheoreticalPriceSet set : sets) {
            if (set != null) {
                scans.add(set.getPriceScan());
            }
        }
        return hasVisiblePriceScans(owner, scans, value, track);
    }

    static boolean hasVisiblePriceScans(GuardFlags owner, Collection<PriceScan> scans, double value, boolean track) {
        boolean beyond = false;
        for (PriceScan scan : scans) {
            if (scan == null || scan.isEmpty()) {
                continue;
            }
            // The extent is the larger absolute end of the scan's x range: a scan from -12 to 8
            // has extent 12, which is beyond a value of 10. Empty or null scans are skipped and
            // never change the result.
            double extent = Math.max(Math.abs(scan.getMinX()), Math.abs(scan.getMaxX()));
            beyond |= extent > value;
            // Only with track set do the extents widen minValue and maxValue; the result does not
            // depend on it.
            if (track) {
                owner.minValue = Math.min(owner.minValue, extent);
                owner.maxValue = Math.max(owner.maxValue, extent);
            }
        }
        return beyond;
    }

    static double getMinValue(GuardFlags owner) {
        return owner.minValue;
    }

    static double getMaxValue(GuardFlags owner) {
        return owner.maxValue;
    }

    /** The slicer views are placed anew when the data reached past the shown extent. */
    static void updateSlicer(GuardFlags owner, boolean visible, BaseAggregationModel manager, int seriesId, Portfolio scenario) {
        // No slicer refresh when the data is not visible, the manager is missing or the model has
        // no slicers.
        if (!visible || manager == null || owner.model.getSlicers().isEmpty()) {
            return;
        }
        LogWriter.Debug(owner, new Object[] { "slicers", Integer.valueOf(seriesId), scenario.getName() });
        owner.model.refreshSlicerViews();
    }

    /** An update arrived: the panel is refreshed once on the event thread. */
    static void notifyOwner(GuardFlags owner) {
        // A refresh already queued covers this update too.
        if (owner.refreshPending) {
            return;
        }
        owner.refreshPending = true;
        SwingUtilities.invokeLater(new ChartRefreshTask(owner));
    }

    static void refreshChart(GuardFlags owner) {
        // Cleared first, so an update that arrives during this refresh can queue the next one.
        owner.refreshPending = false;
        // A finished refresh ends any drag, so the ranges are synchronized unconditionally here.
        owner.dragActive = false;
        owner.axisSync.syncRanges();
        owner.refresh();
        owner.root.getToolbar().refreshLegend(owner.model.getFilter().isIncludePositions());
    }

    static void syncAxes(GuardFlags owner) {
        // During a drag the dragged ranges are left as they are.
        if (!owner.dragActive) {
            owner.axisSync.syncRanges();
        }
    }

    static void applyFlags(GuardFlags owner, boolean start, boolean force) {
        for (AbstractPlotSeries series : owner.allSeries) {
            // With an OSA type chosen, OSA series of other types are skipped. Non-OSA series, and
            // the chosen type's series in both maps, are detached and subscribed again.
            if (series instanceof OsaPlotSeries && owner.osaType != null && owner.mainSeries.get(owner.osaType) != series
                    && owner.tabSeries.get(owner.osaType) != series) {
                continue;
            }
            series.detach();
            series.subscribe(start, force);
        }
    }

    /** A curve was switched on or off: the tab keeps the selection, every chart draws its series anew and the legend follows. */
    static void applyCurveFlags(GuardFlags owner) {
        // The tab's filter is saved from the root's risk settings only when the application has
        // settings.
        RiskNavSettings settings = owner.root.getApp().getSettings();
        if (settings != null) {
            settings.setTabFilter(owner.model.getTabCategory(), owner.root.getRiskSettings());
        }
        for (ChartView chart : owner.charts) {
            chart.refreshSeries();
        }
        // The root redraws without new data and without treating the inputs as changed.
        owner.root.updateCharts(false, false);
    }

    static ChartView getMainChart(GuardFlags owner) {
        return owner.mainChart;
    }

    /** The chart of an expiry group: the main chart shows the total of all expiries, or of the expiries the filter selects. */
    static ChartView findChart(GuardFlags owner, ExpirySelector group) {
        // Returns the main chart for no group, the all-expiry group or a group the filter selects;
        // any other group gets null.
        return group == null || group.isAll() || owner.model.getFilter().getExpiries().contains(group) ? owner.mainChart : null;
    }

    /** With each expiry shown on its own the main chart holds one curve per expiry. */
    static boolean isEachExpiry(GuardFlags owner) {
        return owner.model.getFilter().isEachExpiry();
    }

    /** Keys of this chart's aggregation whose expiry the filter shows. */
    static boolean isSeriesKey(GuardFlags owner, AggregationKey key) {
        // A key matches when it has this chart's aggregation type and covers all expiries, each
        // expiry is shown, or its expiry set is one the filter selects.
        return key.getAggregationType() == owner.model.getAggregationType(owner.chartId)
                && (key.getScanSet().isAll() || owner.model.getFilter().isEachExpiry() || owner.model.getFilter().getExpiries().contains(key.getScanSet()));
    }

    static AggregationKey primaryKey(GuardFlags owner) {
        Underlying underlying = owner.model.getUnderlying();
        // The key covers all expiries with the Uncoordinated scenario; with no underlying it uses
        // NO_CONTRACT as its contract.
        return AggregationKey.of(owner.model.getAggregationType(owner.chartId), ExpirySelector.ALL,
                underlying == null ? AggregationKey.NO_CONTRACT : underlying.getContractId(), VolatilityScenario.Uncoordinated);
    }

    static void setPriceSet(GuardFlags owner, TheoreticalPriceSet priceSet) {
        owner.priceSet = priceSet;
        owner.axisLabel.refreshTexts();
    }

    static TabCategory getTabCategory(GuardFlags owner) {
        return owner.model.getTabCategory();
    }

    static Portfolio getDataSource(GuardFlags owner) {
        return owner.portfolio;
    }

    static TabCategory getTabCategoryOf(GuardFlags owner) {
        return owner.model.getTabCategory();
    }

    static long getDelay(GuardFlags owner) {
        return owner.delay.longValue();
    }

    static ScanPlotsPanel getRootOf(GuardFlags owner) {
        return owner.root;
    }

    static boolean isRealTime(GuardFlags owner) {
        // Real time means the portfolio is not offline, unlike the realTime flag of createSeries,
        // which follows the what-if choice.
        return !owner.portfolio.isOffline();
    }

    static boolean isWhatIf(GuardFlags owner) {
        return owner.basePortfolio != null;
    }

    static Map<OsaType, OsaPlotSeries> getMainSeries(GuardFlags owner) {
        return owner.mainSeries;
    }

    static Map<OsaType, OsaPlotSeries> getTabSeries(GuardFlags owner) {
        return owner.tabSeries;
    }

    static void setLabelsVisible(GuardFlags owner, boolean labelsVisible) {
        // Stored inverted, so a new panel starts with labels shown.
        owner.labelsHidden = !labelsVisible;
        owner.refresh();
    }

    static boolean isLabelHidden(GuardFlags owner) {
        return owner.labelsHidden;
    }

    static void setDragActive(GuardFlags owner, boolean active) {
        owner.dragActive = active;
    }

    static TabModel getModel(GuardFlags owner) {
        return owner.model;
    }

    static RiskFlags getRiskFlags(GuardFlags owner) {
        return owner.root.getRiskSettings();
    }

    static UnderDomainType getDomainOf(GuardFlags owner) {
        // A null owner gives a null domain rather than an exception.
        return owner == null ? null : owner.domainType;
    }
}
