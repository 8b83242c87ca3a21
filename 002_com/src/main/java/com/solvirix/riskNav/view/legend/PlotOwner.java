/*
 * A Swing panel for one price-scan plot, laid out as a top row with content on the left and
 * controls on the right, the y-axis label to the west, the main chart in the centre and its info
 * label below. Construction builds the series of each side: closing, second vol. coordinated and
 * one OSA series per OSA type. It then updates them all, and portfolio events from either
 * portfolio update them again. The static package methods that take the owner give other code
 * access to the panel's shared state: stored price sets, the price range, dataset visibility, the
 * current price set and the charts keyed by scan set. Content and layout refreshes are queued
 * through Messages.runLater with no delay.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;
import com.solvirix.riskNav.view.theoreticalPrice.TpsStatus;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import com.ib.jolt.ref.interest.Currency;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.data.Range;

import riskenv.IaAdapterIf.VarScenarioType;
import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * One price-scan plot of the scan plot panel: its chart, the series that feed the chart from the
 * portfolio's pricing targets (closing, second vol. coordinated and one per OSA type, on the
 * primary side and, with a second portfolio or as the secondary chart, on the secondary side), the
 * y-axis label and the controls row.
 */
public class PlotOwner extends JPanel {
    private final Portfolio portfolio;
    private final Portfolio otherPortfolio;
    /**
     * Passed to the y-axis label at construction and handed out again by delayOf.
     */
    private final Long delay;
    private final ChartId chartId;
    /**
     * Source of the risk model returned by getSelectedRow, getCapabilities and getRefreshTrigger.
     */
    private final ScanPlotContainer container;
    private final TabModel model;
    private final PriceScanChart mainChart;
    /** Charts by scan set; the main chart stands under {@link ExpirySelector#ALL}. */
    private final Map<ExpirySelector, PriceScanChart> charts = new LinkedHashMap<>();
    private final JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final JPanel controlsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    private final YAxisLabelPanel yAxisLabel;
    /**
     * The main chart is registered at construction; dispose unregisters every chart in the map and
     * then clears the manager.
     */
    private final AutoRangeManager rangeManager = new AutoRangeManager();
    private final DatasetLabelProvider labelProvider = new DatasetLabelProvider(this);
    /**
     * Filled by createSeries for the primary side; setOsaType looks types up only here.
     */
    private final Map<OsaType, OsaPlotSeries> primaryOsaSeries = new EnumMap<>(OsaType.class);
    /**
     * On the secondary chart with a second portfolio, both calls of createSeries write this map,
     * so the second portfolio's entries replace the first's while the series list keeps both sets.
     */
    private final Map<OsaType, OsaPlotSeries> secondaryOsaSeries = new EnumMap<>(OsaType.class);
    /**
     * Every series of both sides in creation order: CLS, ClsVolCoord2, then one OSA series per
     * OsaType.VALUES. refreshData, clearSelection and dispose walk this list.
     */
    private final List<AbstractPlotSeries> series = new ArrayList<>();
    /**
     * Keyed by the debug id of the call; a later store under the same id replaces the earlier map.
     */
    private final Map<String, Map<AggregationKey, TheoreticalPriceSet>> storedPriceSets = new LinkedHashMap<>();
    /**
     * Set by loadPriceSet and dropped by clearSelection.
     */
    private TheoreticalPriceSet priceSet;
    /**
     * Last range accepted by applyRange, kept so that an equal range is not applied twice.
     */
    private Range priceRange;
    /**
     * Set by setDragging, which also turns auto-ranging off for as long as it is true.
     */
    private boolean dragging;
    /**
     * When false, updateDatasetState hides the second vol. coordinated datasets on every chart.
     */
    private boolean withLine = true;
    /**
     * Reported to the charts as isDetailed.
     */
    private boolean withLabels;

    /**
     * The main chart is put under ExpirySelector.ALL and laid out before any series exists, and
     * refreshData runs last. Calling it before createSeries would leave the series list empty and
     * update nothing.
     */
    public PlotOwner(Portfolio portfolio, Portfolio otherPortfolio, Long delay, ChartId chartId, ScanPlotContainer container, TabModel model) {
        super(new BorderLayout());
        this.portfolio = portfolio;
        this.otherPortfolio = otherPortfolio;
        this.delay = delay;
        this.chartId = chartId;
        this.container = container;
        this.model = model;
        this.mainChart = new PriceScanChart(this);
        // Drag tracking is attached to the main chart only.
        this.mainChart.addMouseMotionListener(new PlotDragListener(this));
        this.charts.put(ExpirySelector.ALL, this.mainChart);
        this.rangeManager.register(this.mainChart);
        this.yAxisLabel = new YAxisLabelPanel(model, delay);
        // The top row is transparent so the panel's own background shows behind the content and
        // controls.
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        this.contentPanel.setOpaque(false);
        this.controlsPanel.setOpaque(false);
        top.add(this.contentPanel, BorderLayout.CENTER);
        top.add(this.controlsPanel, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(this.yAxisLabel, BorderLayout.WEST);
        add(this.mainChart, BorderLayout.CENTER);
        add(this.mainChart.getInfoLabel(), BorderLayout.SOUTH);
        // On the secondary chart the own portfolio also goes on the secondary side. The other
        // portfolio, when given, is always secondary: a PRIMARY chart with two portfolios gets one
        // side of each, while a SECONDARY chart gets two secondary sides.
        boolean secondary = chartId == ChartId.SECONDARY;
        createSeries(portfolio, !secondary);
        if (otherPortfolio != null) {
            createSeries(otherPortfolio, false);
        }
        refreshData();
    }

    /** The closing, second vol. coordinated and OSA series of one side. */
    private void createSeries(Portfolio snapshot, boolean primary) {
        // Closing and vol. coordinated series share one plot type per side, and the OSA series use
        // the side's OSA plot type.
        PriceDataSet.PlotType plotType = primary ? PriceDataSet.PlotType.PrimaryReal : PriceDataSet.PlotType.Secondary;
        PriceDataSet.PlotType osaPlotType = primary ? PriceDataSet.PlotType.PrimaryRealOsa : PriceDataSet.PlotType.SecondaryOsa;
        this.series.add(new CoordinatedPlotSeries(this, "CLS", "CLS", plotType,
                primary ? PriceScanPlot.DatasetId.PrimaryCLS : PriceScanPlot.DatasetId.SecondaryCLS, snapshot, primary));
        this.series.add(new Coordinated2PlotSeries(this, "ClsVolCoord2", "ClsVolCoord2", plotType,
                primary ? PriceScanPlot.DatasetId.PrimaryClsVolCoord2 : PriceScanPlot.DatasetId.SecondaryClsVolCoord2, snapshot, primary));
        // The side decides which type map receives the OSA series; the series list gets them
        // either way.
        Map<OsaType, OsaPlotSeries> osaSeries = primary ? this.primaryOsaSeries : this.secondaryOsaSeries;
        for (OsaType osaType : OsaType.VALUES) {
            OsaPlotSeries osa = new OsaPlotSeries(this, osaType, osaPlotType, osaDatasetId(osaType, primary), snapshot, primary);
            osaSeries.put(osaType, osa);
            this.series.add(osa);
        }
    }

    /**
     * Picks the dataset slot of an OSA type on the given side; any type other than the four named
     * ones falls to the Regular dataset of that side.
     */
    private static PriceScanPlot.DatasetId osaDatasetId(OsaType osaType, boolean primary) {
        switch (osaType) {
            case MostRecent:
                return primary ? PriceScanPlot.DatasetId.PrimaryOsaRecent : PriceScanPlot.DatasetId.SecondaryOsaRecent;
            case CustomDate:
                return primary ? PriceScanPlot.DatasetId.PrimaryOsaCustomDate : PriceScanPlot.DatasetId.SecondaryOsaCustomDate;
            case VolCoordinated:
                return primary ? PriceScanPlot.DatasetId.PrimaryOsaVolCoord : PriceScanPlot.DatasetId.SecondaryOsaVolCoord;
            case ClsVolCoordinated:
                return primary ? PriceScanPlot.DatasetId.PrimaryOsaClsVolCoord : PriceScanPlot.DatasetId.SecondaryOsaClsVolCoord;
            default:
                return primary ? PriceScanPlot.DatasetId.PrimaryOsaRegular : PriceScanPlot.DatasetId.SecondaryOsaRegular;
        }
    }

    // The panel's own members

    public ChartId getChartId() {
        return this.chartId;
    }

    public JPanel getContentPanel() {
        return this.contentPanel;
    }

    PortfolioViewListener getContainer() {
        return this.container;
    }

    TabModel getModel() {
        return this.model;
    }

    TpsLabelProvider getLabelProvider() {
        return this.labelProvider;
    }

    /**
     * Both this and getCapabilities return the container's current risk model rather than a stored
     * copy.
     */
    InstrumentFlags getSelectedRow() {
        return this.container.getRiskModel();
    }

    InstrumentFlags getCapabilities() {
        return this.container.getRiskModel();
    }

    boolean isDetailed() {
        return this.withLabels;
    }

    boolean isCoordinatedEnabled() {
        return FeatureFlags.isCoordinatedEnabled();
    }

    /** The key of the shown underlying and scan set under the given scenario. */
    AggregationKey keyFor(VolatilityScenario scenario) {
        // Starts from the default key and changes only its scenario.
        return AggregationKey.getDefault().withScenario(scenario);
    }

    /**
     * The map's live values view in insertion order, so the main chart comes first; getRenderers
     * returns the same view.
     */
    public Collection<PriceScanChart> getCharts() {
        return this.charts.values();
    }

    public Collection<PriceScanChart> getRenderers() {
        return this.charts.values();
    }

    public Currency getCurrency() {
        return this.portfolio.getCurrency();
    }

    /**
     * Replaces every control, skipping null entries: [a, null, b] leaves a and b. It revalidates
     * but does not schedule a content refresh; updateControls adds that.
     */
    public void setControls(List<? extends JComponent> controls) {
        this.controlsPanel.removeAll();
        for (JComponent control : controls) {
            if (control != null) {
                this.controlsPanel.add(control);
            }
        }
        this.controlsPanel.revalidate();
    }

    public void updateControls(List<? extends JComponent> controls) {
        setControls(controls);
        refreshContent();
    }

    /**
     * First notifies each series' target, then unregisters and disposes each chart and clears the
     * range manager. The charts stay in the map after this.
     */
    public void dispose() {
        for (AbstractPlotSeries s : this.series) {
            s.notifyTarget();
        }
        for (PriceScanChart chart : this.charts.values()) {
            this.rangeManager.unregister(chart);
            chart.dispose();
        }
        this.rangeManager.clear();
    }

    /**
     * Acts only on the primary side. Nothing happens when the type has no series there or when
     * pushScenario reports no change. Unlike refreshData, it always passes false for live data.
     */
    public void setOsaType(OsaType type) {
        OsaPlotSeries osa = this.primaryOsaSeries.get(type);
        if (osa != null && osa.pushScenario()) {
            osa.finishUpdate(true, false);
        }
    }

    /**
     * The event set is not inspected; any event from either portfolio updates every series.
     * Without a second portfolio, a null source also compares equal to it.
     */
    public void onPortfolioEvents(Portfolio source, Set<PoEvent> events) {
        if (source == this.portfolio || source == this.otherPortfolio) {
            refreshData();
        }
    }

    /**
     * Both flags are stored first so the queued content refresh sees them. withLine only affects
     * datasets on their next updateDatasetState.
     */
    public void setPlotFlags(boolean withLine, boolean withLabels) {
        this.withLine = withLine;
        this.withLabels = withLabels;
        refreshContent();
    }

    /**
     * The shared range goes to every registered chart before the y-axis label is recomputed from
     * this panel.
     */
    public void updateRanges() {
        this.rangeManager.applySharedRange();
        this.yAxisLabel.updateFor(this);
    }

    public void setPriceGridVisible(boolean visible) {
        for (PriceScanChart chart : this.charts.values()) {
            chart.getPlot().setDomainGridlinesVisible(visible);
        }
    }

    /**
     * Undoes both the saved auto-range bounds and any zoom on every chart.
     */
    public void resetView() {
        for (PriceScanChart chart : this.charts.values()) {
            chart.restoreAutoRangeBounds();
            chart.restoreAutoBounds();
        }
    }

    /** Registers every series with its target and updates them. */
    public void refreshData() {
        // Whether data is live is read again for each series: true while what-if is off for the
        // own portfolio.
        for (AbstractPlotSeries s : this.series) {
            s.finishUpdate(true, isLiveData(this));
        }
    }

    /**
     * Resets each series, then clears each chart's main dataset and alerts and drops the price
     * set. The price range and stored price sets are kept.
     */
    public void clearSelection() {
        for (AbstractPlotSeries s : this.series) {
            s.resetSeries();
        }
        for (PriceScanChart chart : this.charts.values()) {
            chart.clear();
        }
        this.priceSet = null;
    }

    /** True when a chart draws VaR scenario points of the given type. */
    public boolean isScenarioActive(VarScenarioType type) {
        // Looks through every dataset of every chart for a VarScenarioDataset whose series for
        // this type has at least one item. The count check skips datasets with fewer series than
        // the type's index.
        int series = VarScenarioDataset.scenarioTypeIndex(type);
        for (PriceScanChart chart : this.charts.values()) {
            for (int i = 0; i < chart.getPlot().getDatasetCount(); i++) {
                if (chart.getPlot().getDataset(i) instanceof VarScenarioDataset
                        && series < chart.getPlot().getDataset(i).getSeriesCount()
                        && chart.getPlot().getDataset(i).getItemCount(series) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateLegend() {
        for (PriceScanChart chart : this.charts.values()) {
            chart.refresh();
        }
    }

    /**
     * Queued through Messages.runLater with no delay rather than run on the calling thread.
     */
    public void refreshContent() {
        Messages.runLater(new ChartUpdateTask(this), 0L);
    }

    /**
     * Captures the panel's visibility now, and asks for a view reset, when the task is queued.
     */
    public void refreshLayout() {
        Messages.runLater(new ChartRefreshTask(this, isVisible(), true), 0L);
    }

    // Accessors of the series and tasks

    static boolean matchesRequest(PlotOwner owner, Object pricingGroup, ScanFilter filter, Underlying listener, IssuerITF issuer) {
        // Only the shown underlying and the request's underlying are compared; the other arguments
        // do not affect the result. It matches when no underlying is shown, the request has none,
        // all are shown, or the contract ids are equal, so shown X against request Y gives false.
        Underlying shown = owner.model.getUnderlying();
        return shown == null || listener == null || shown.isAll() || Objects.equals(shown.getContractId(), listener.getContractId());
    }

    static void storePriceSets(PlotOwner owner, Map<AggregationKey, TheoreticalPriceSet> priceSets, String debugId, Portfolio snapshot) {
        owner.storedPriceSets.put(debugId, priceSets);
        // Logs the debug id with the number of price sets received.
        LogWriter.Debug(owner, new Object[] { debugId, Integer.valueOf(priceSets.size()) });
    }

    /** Extends the price range to the underlying prices of the sets; true when the range changed. */
    static boolean updateRangeFromSets(PlotOwner owner, Collection<TheoreticalPriceSet> sets, double scale, boolean notify) {
        // Starts from no range and takes each non-empty set's underlying mid price times the
        // scale. For example, mids 100 and 110 with scale 0.5 give 50 to 55. Null and empty sets,
        // and NaN prices, add nothing.
        Range range = null;
        for (TheoreticalPriceSet set : sets) {
            if (set != null && !set.isEmpty()) {
                range = include(range, set.getUnderlyingMidPrice() * scale);
            }
        }
        return owner.applyRange(range, notify);
    }

    /** Extends the price range to the domain of the scans; true when the range changed. */
    static boolean updateRangeFromScans(PlotOwner owner, Collection<PriceScan> scans, double scale, boolean notify) {
        // Each non-empty scan adds both ends of its domain, scaled. Scans spanning 90 to 100 and
        // 95 to 120 with scale 1 give 90 to 120.
        Range range = null;
        for (PriceScan scan : scans) {
            if (scan != null && !scan.isEmpty()) {
                range = include(include(range, scan.getMinX() * scale), scan.getMaxX() * scale);
            }
        }
        return owner.applyRange(range, notify);
    }

    /**
     * NaN leaves the range as it was; on a null range, expandToInclude starts a one-point range at
     * the value.
     */
    private static Range include(Range range, double value) {
        return Double.isNaN(value) ? range : Range.expandToInclude(range, value);
    }

    /**
     * The new range replaces the stored one rather than being merged with it. A null range,
     * meaning no usable data, or one equal to the stored range changes nothing and returns false.
     */
    private boolean applyRange(Range range, boolean notify) {
        if (range == null || Objects.equals(range, this.priceRange)) {
            return false;
        }
        this.priceRange = range;
        if (notify) {
            updateRanges();
        }
        return true;
    }

    static void updateDatasetState(PlotOwner owner, boolean updated, Object target, PriceScanPlot.DatasetId datasetId, Portfolio snapshot) {
        // A dataset shows only when its series has a snapshot, and, with lines turned off, only if
        // it is not a second vol. coordinated dataset. With withLine false, PrimaryClsVolCoord2 is
        // hidden and PrimaryCLS shown. Every chart is told, and each refreshes only when the data
        // was updated.
        boolean shown = snapshot != null && (owner.withLine || !PriceScanChart.volScenarioDatasets.contains(datasetId));
        for (PriceScanChart chart : owner.charts.values()) {
            chart.setDatasetActive(datasetId, shown);
            if (updated) {
                chart.refresh();
            }
        }
    }

    /**
     * Does the same work as updateRanges.
     */
    static void completeUpdate(PlotOwner owner) {
        owner.rangeManager.applySharedRange();
        owner.yAxisLabel.updateFor(owner);
    }

    /**
     * The secondary chart counts as the cloned one.
     */
    static boolean isCloned(PlotOwner owner) {
        return owner.chartId == ChartId.SECONDARY;
    }

    static boolean isLiveData(PlotOwner owner) {
        return !owner.portfolio.isWhatIfEnabled();
    }

    /**
     * True while the map holds only the main chart.
     */
    static boolean usesMainChart(PlotOwner owner) {
        return owner.charts.size() == 1;
    }

    static PriceScanChart getMainChart(PlotOwner owner) {
        return owner.mainChart;
    }

    static PlotOwner getKeyFactory(PlotOwner owner) {
        return owner;
    }

    static PlotOwner getSettings(PlotOwner owner) {
        return owner;
    }

    /**
     * Without a shown underlying, or when all are shown, every key is shown; otherwise only keys
     * matching its contract.
     */
    static boolean isKeyShown(PlotOwner owner, AggregationKey key) {
        Underlying shown = owner.model.getUnderlying();
        return shown == null || shown.isAll() || key.matchesContract(shown.getContractId());
    }

    /**
     * Null when no chart exists for the scan set.
     */
    static PriceScanChart chartFor(PlotOwner owner, ExpirySelector scanSet) {
        return owner.charts.get(scanSet);
    }

    /**
     * Null when the own portfolio has no active scenario.
     */
    static String getScenarioName(PlotOwner owner) {
        return owner.portfolio.isScenarioActive() ? owner.portfolio.getScenario().getScenarioId() : null;
    }

    static TabCategory getTabCategory(PlotOwner owner) {
        return owner.model.getTabCategory();
    }

    static Portfolio getContext(PlotOwner owner) {
        return owner.portfolio;
    }

    static double getVolScale(PlotOwner owner) {
        return 1.0;
    }

    /**
     * The model's scale is a percentage: 50 gives 0.5. Without a scale the factor is 1.
     */
    static double getUnderlyingScale(PlotOwner owner) {
        return owner.model.getScale() != null ? owner.model.getScale().doubleValue() / 100.0 : 1.0;
    }

    static InstrumentFlags getRefreshTrigger(PlotOwner owner) {
        return owner.container.getRiskModel();
    }

    /**
     * Each chart takes the set, which moves its price marker to the set's underlying price.
     */
    static void loadPriceSet(PlotOwner owner, TheoreticalPriceSet set) {
        owner.priceSet = set;
        for (PriceScanChart chart : owner.charts.values()) {
            chart.applyPriceSet(set);
        }
    }

    static Map<OsaType, OsaPlotSeries> primaryOsaSeriesOf(PlotOwner owner) {
        return owner.primaryOsaSeries;
    }

    static Map<OsaType, OsaPlotSeries> secondaryOsaSeriesOf(PlotOwner owner) {
        return owner.secondaryOsaSeries;
    }

    /** Shows or hides the warning that some data will not aggregate on the charts' info labels. */
    static void applyEnabled(PlotOwner owner, boolean shown) {
        // A null text clears the label on every chart.
        for (PriceScanChart chart : owner.charts.values()) {
            chart.getInfoLabel().setText(shown ? TpsStatus.WILL_NOT_AGGREGATE.getMessage(false) : null);
        }
    }

    static TabCategory osaKeyOf(PlotOwner owner) {
        return owner.model.getTabCategory();
    }

    static Long delayOf(PlotOwner owner) {
        return owner.delay;
    }

    /**
     * The reset, when asked for, happens before visibility changes; revalidate and repaint then
     * lay out and draw the result.
     */
    static void refreshChart(PlotOwner owner, boolean visible, boolean reset) {
        if (reset) {
            owner.resetView();
        }
        owner.setVisible(visible);
        owner.revalidate();
        owner.repaint();
    }

    static void updateChart(PlotOwner owner) {
        owner.updateRanges();
        owner.updateLegend();
    }

    static void setDragging(PlotOwner owner, boolean dragging) {
        owner.dragging = dragging;
        // Auto-ranging is switched off for the length of a drag and back on when it ends.
        owner.rangeManager.setAutoRangeEnabled(!dragging);
    }
}
