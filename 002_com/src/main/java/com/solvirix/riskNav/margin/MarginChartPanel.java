/*
 * Builds a Swing panel that shows margin data in a scrollable JFreeChart plot and keeps it in step
 * with a MarginModel. The constructor sets up the axes, the renderers at fixed plot indices, the
 * colors, the scroll bars, a loading overlay and a domain-axis mode menu, then registers
 * onModelEvent as the model listener. Each model event goes to helpers that swap datasets into
 * plot slots through applyDatasets, refresh ranges, rewrite the range-axis label and menu texts,
 * and drive the progress indicator and missing-scans warning. Slot 0 holds the MarginDataset2 from
 * which every other slot is derived, and getDataset reads it back on later events.
 */
package com.solvirix.riskNav.margin;

import static com.solvirix.riskNav.view.color.PlotColors.PlotColor.AXISX;
import static com.solvirix.riskNav.view.color.PlotColors.PlotColor.AXISY;
import static com.solvirix.riskNav.view.color.PlotColors.PlotColor.CHART_BG;
import static com.solvirix.riskNav.view.color.PlotColors.PlotColor.CHART_FG;
import static com.solvirix.riskNav.view.color.PlotColors.PlotColor.GRIDCOLOR;

import com.ib.chart.Charts;
import com.ib.chart.axis.CrosshairUpdater;
import com.ib.chart.axis.HighlightingAxis;
import com.ib.chart.common.LoadingPanel;
import com.ib.chart.plot.scroll.AxisType;
import com.ib.chart.plot.scroll.ScrollableChartPanel;
import com.ib.chart.plot.scroll.ScrollableXYPlot;
import com.ib.chart.plot.scroll.Util;
import com.ib.chart.renderer.MarkerTooltipRenderer;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.gui.components.scroll.FlexibleScrollBar.ColoredPart;
import com.ib.jolt.gui.components.scroll.ScrollBarIconProvider;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.Progress;
import com.ib.jolt.util.RequestTracker;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuButton;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYDataset;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.gui.LookAndFeelKeys;

public class MarginChartPanel extends FontTypePanel {
    /**
     * Passed as the first MarginChart constructor argument, LINE_KIND for the line-style renderers
     * and AREA_KIND for the area-style ones.
     */
    private static final int LINE_KIND = 6;
    private static final int AREA_KIND = 14;
    /**
     * Dataset slots filled by applyDatasets. Slot 2 is also reached as AREA_RENDERER_INDEX - 4, so
     * the renderer set there draws the scaled dataset.
     */
    private static final int PRIMARY_DATASET_INDEX = 0;
    private static final int SECONDARY_DATASET_INDEX = 1;
    private static final int TERTIARY_DATASET_INDEX = 2;
    private static final int QUATERNARY_DATASET_INDEX = 3;
    /**
     * Renderer indices double as dataset indices, so each renderer draws the dataset applyDatasets
     * puts in the slot with the same number.
     */
    private static final int LINE_RENDERER_INDEX = 5;
    private static final int AREA_RENDERER_INDEX = 6;
    /**
     * Package-visible so other classes in this package can address the same slots.
     */
    static final int BAR_RENDERER_INDEX = 7;
    static final int MARKER_RENDERER_INDEX = 8;
    static final int OVERLAY_RENDERER_INDEX = 9;

    private final MarginModel model;
    private final MarginView2 dataSource;
    private final Destroyables.Collector destroyables;
    private final MarginChart chart;
    private final HighlightingAxis rangeAxis;
    private final HighlightingAxis domainAxis;
    private final ScrollableXYPlot plot;
    private final ScrollableChartPanel chartPanel;
    private final LoadingPanel loadingPanel;
    private final Progress progress;
    private final RequestTracker<?> requestTracker;
    /**
     * Filled by createModeButtons with one item per DomainAxisMode. updateGroupLabel later
     * rewrites the item texts.
     */
    private final Map<DomainAxisMode, JCheckBoxMenuItem> modeMenuItems = new EnumMap<DomainAxisMode, JCheckBoxMenuItem>(DomainAxisMode.class);
    private final MenuButton modeButtons;
    /**
     * Set when the label is built from the group's own name because no issuer name was found.
     * MarketData events then rebuild the label.
     */
    private transient boolean usingGroupLabel = false;
    /**
     * Loaded on first use and then reused, so the text lookup runs once per panel.
     */
    private transient String missingScansText = null; // see getMissingScansWarning()
    private final AxisLinker axisLinker;

    /**
     * Order matters here: modeButtons must exist before updateFonts calls modeButtons.updateFonts,
     * and loadingPanel must exist before applyHighlightSettings reaches updateWarning. The
     * listener is registered only after the initial settings are applied.
     */
    public MarginChartPanel(RequestTracker<?> requestTracker, Destroyables.Collector destroyables,
            MarginView2 dataSource, final MarginModel model) {
        super(LayoutConstants.DEFAULT_FONT_TYPE, new BorderLayout());

        setOpaque(false);
        this.dataSource = dataSource;
        this.model = model;
        this.destroyables = destroyables;
        this.requestTracker = requestTracker;
        // The tracker is cast to the raw type for the Progress constructor. The progress is added
        // to the collector together with the other owned objects.
        this.progress = new Progress("osa", (RequestTracker) this.requestTracker);
        destroyables.add(this.progress);
        this.rangeAxis = new HighlightingAxis();
        // The range axis always keeps zero in view, which matches the zero marker added below. The
        // domain axis fits the data alone.
        this.rangeAxis.setAutoRangeIncludesZero(true);
        this.rangeAxis.setAutoRangeStickyZero(false);
        this.domainAxis = new HighlightingAxis();
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setAutoRangeStickyZero(false);
        axisLinker = new AxisLinker(domainAxis, rangeAxis, model);
        this.chart = new MarginChart(LINE_KIND, model, axisLinker);
        // The tooltip renderer wraps the main chart and is handed to the plot at construction.
        this.plot = new HighlightingScanPlot(this, domainAxis, rangeAxis,
                new MarkerTooltipRenderer(chart));
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.REVERSE);//last drawn on top
        // The same renderer instance is installed at slots 3 and 5, so the compound and relative
        // datasets are drawn alike.
        MarginChart lineRenderer = new MarginChart(LINE_KIND, model, axisLinker, true, false);
        plot.setRenderer(QUATERNARY_DATASET_INDEX, lineRenderer);
        plot.setRenderer(LINE_RENDERER_INDEX, lineRenderer);
        // AREA_RENDERER_INDEX - 4 equals 2, the tertiary slot. The two area renderers differ only
        // in their first boolean argument (false here, true at slot 6).
        plot.setRenderer(AREA_RENDERER_INDEX - 4, new MarginChart(AREA_KIND, model, axisLinker, false, true));
        plot.setRenderer(AREA_RENDERER_INDEX, new MarginChart(AREA_KIND, model, axisLinker, true, true));
        // The three renderers owned by the main chart go to slots 7, 8 and 9. The locals are named
        // for the price, vol and pv datasets that applyDatasets puts in those slots.
        XYLineAndShapeRenderer priceRenderer = this.chart.getLineRenderer();
        plot.setRenderer(BAR_RENDERER_INDEX, priceRenderer, false);
        XYLineAndShapeRenderer volRenderer = this.chart.getAreaRenderer();
        plot.setRenderer(MARKER_RENDERER_INDEX, volRenderer, false);
        XYLineAndShapeRenderer pvRenderer = this.chart.getMarkerRenderer();
        plot.setRenderer(OVERLAY_RENDERER_INDEX, pvRenderer, false);

        // Bounds suppliers from the scroll utility limit how far each axis can move.
        this.domainAxis.setLimitSupplier(Util.getScrollableDomainBoundsSupplier(plot));
        this.rangeAxis.setLimitSupplier(Util.getScrollableRangeBoundsSupplier(plot));
        this.plot.getHighlighter().setHighlightData(this.model.isEnabled());
        // With no IA adapter in the directory, a basic icon provider is used instead of the
        // adapter's GUI tools.
        IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();
        ScrollBarIconProvider iconProvider =
                (iaAdapter == null)
                ? ScrollBarIconProvider.Factory.createBasicImplementation()
                : iaAdapter.getGuiTools().createScrollBarIconProvider();
        plot.installScrollSupport(iconProvider, EnumSet.of(AxisType.DOMAIN, AxisType.RANGE));
        // No title and no legend are created, so getLegend() can return null in
        // refreshLegendFonts.
        JFreeChart jFreeChart = new JFreeChart(null, null, plot, false);
        this.chartPanel = new ScrollableChartPanel(jFreeChart);
        /* -----------------------------------*
         * set chart popup menu
         * -----------------------------------*/
        this.chartPanel.setPopupMenu(new MarginPopupMenu(this, this.model));
        Charts.turnOffScaling(chartPanel);
        // Axis paint, backgrounds, crosshairs and gridlines all come from ChartColors, so the
        // plot, chart, panel and scroll bars share one background.
        ChartColors.applyAxisPaint(plot.getDomainAxis(), ChartColors.getPlotColor(AXISX));
        ChartColors.applyAxisPaint(plot.getRangeAxis(), ChartColors.getPlotColor(AXISY));
        Color bg = ChartColors.getPlotColor(CHART_BG);
        chartPanel.setBackground(bg);
        chartPanel.getChart().setBackgroundPaint(bg);
        plot.setBackgroundPaint(bg);
        setBackground(bg);
        Color xhair = ChartColors.getPlotColor(CHART_FG);
        setForeground(xhair);
        plot.setDomainCrosshairPaint(xhair);
        plot.setRangeCrosshairPaint(xhair);
        Color gridlines = ChartColors.getPlotColor(GRIDCOLOR);
        plot.setRangeGridlinePaint(gridlines);
        plot.setDomainGridlinePaint(gridlines);
        // A horizontal line at value 0 on the range axis, drawn in the gridline color.
        ValueMarker zeroMarker = new ValueMarker(0.0);
        zeroMarker.setPaint(gridlines);
        plot.addRangeMarker(zeroMarker);
        plot.getScrollSupport(AxisType.DOMAIN).setScrollBarColor(ColoredPart.BACKGROUND, bg);
        plot.getScrollSupport(AxisType.RANGE).setScrollBarColor(ColoredPart.BACKGROUND, bg);
        // Mouse movement over the chart panel feeds the crosshair updater. The crosshairs stay
        // hidden unless applyHighlightSettings turns them on.
        CrosshairUpdater crosshairUpdater = new CrosshairUpdater(true, true);
        this.chartPanel.addChartMouseListener(crosshairUpdater);
        MarginPlot.attachSelector(chartPanel);
        // Holds the mode menu button and is handed to Util.addScrollBars next to the chart.
        JPanel scrollBar = PanelBuilder.flowCenter(2, 2).build();
        scrollBar.setBackground(DialogFactory.BACKGROUND);
        this.modeButtons = createModeButtons();
        scrollBar.add(modeButtons);
        loadingPanel = new LoadingPanel(chartPanel);
        // The loading overlay follows the strict flag here and on every LoadingState event.
        loadingPanel.setLoading(this.model.isStrict());
        // The loading panel wraps the chart panel, so the overlay and the scroll bars surround the
        // chart.
        JComponent main = Util.addScrollBars(loadingPanel, scrollBar, null, plot, plot);
        main.setBackground(bg);
        add(main, BorderLayout.CENTER);
        // Applies the model's current highlight, crosshair, loading and warning state before any
        // event arrives.
        applyHighlightSettings();
        this.model.addListener(this::onModelEvent);
        MarginPlot mPlot = new MarginPlot(this.model, plot, chart);
        this.destroyables.add(mPlot);
        // Slot 7 uses per-point value tooltips and slot 9 uses group-label tooltips. The renderer
        // at slot 8 gets no generator here.
        priceRenderer.setBaseToolTipGenerator((d, s, i) -> valueTooltip(mPlot, priceRenderer, d, s, i));
        pvRenderer.setBaseToolTipGenerator((d, s, i) -> seriesTooltip(mPlot, pvRenderer, d, s, i));
        // The minimum of 0 by 0 lets a layout shrink the panel freely.
        this.setPreferredSize(new Dimension(650, 200));
        this.setMinimumSize(new Dimension(0, 0));
        updateFonts();
        // Runs the DataSource branch once so the datasets are applied before any model event
        // arrives. At this point getDataset() is still null, so every slot is cleared.
        onModelEvent(Model.Event.DataSource);
    }

    @Override
    public void updateFonts() {
        super.updateFonts();
        Font font = getFont();
        for (int rendererIndex : new int[] {BAR_RENDERER_INDEX, MARKER_RENDERER_INDEX, OVERLAY_RENDERER_INDEX}) {
            setRendererLabelFont(plot, rendererIndex, font);
        }
        modeButtons.updateFonts();
        refreshLegendFonts();
    }

    /**
     * Renderer slots with nothing installed are skipped.
     */
    private static void setRendererLabelFont(ScrollableXYPlot plot, int rendererIndex, Font font) {
        XYItemRenderer renderer = plot.getRenderer(rendererIndex);
        if (renderer == null) {
            return;
        }
        renderer.setItemLabelFont(font);
    }

    /**
     * Only touches the legend when the chart has one. The chart built in the constructor has none.
     */
    public void refreshLegendFonts() {
        LegendTitle jlegend = chartPanel.getChart().getLegend();
        if (jlegend != null)
            jlegend.setItemFont(MenuItemFactory.LABEL_FONT_TYPE.getFont());
        setPlotLabelFonts(plot);
        FontTools.updateFontOnMenuItems(this.chartPanel.getPopupMenu(), MenuItemFactory.MENU_FONT_TYPE.getFont());
    }

    /**
     * Works on the plot's primary renderer only. Each series index from 0 to getSeriesCount() - 1
     * gets the label font. A null plot does nothing.
     */
    public static void setPlotLabelFonts(XYPlot xyPlot) {
        if (xyPlot == null)
            return;
        setAxisFonts(xyPlot.getRangeAxis());
        setAxisFonts(xyPlot.getDomainAxis());
        xyPlot.getRenderer().setBaseItemLabelFont(MenuItemFactory.LABEL_FONT_TYPE.getFont());
        for (int k = 0; k < xyPlot.getSeriesCount(); k++)
            xyPlot.getRenderer().setSeriesItemLabelFont(k, MenuItemFactory.LABEL_FONT_TYPE.getFont());
    }

    /**
     * The axis title uses the default font type and the tick labels use the label font. A null
     * axis is ignored.
     */
    private static void setAxisFonts(ValueAxis ax) {
        if (ax == null)
            return;
        ax.setLabelFont(LayoutConstants.DEFAULT_FONT_TYPE.getFont());
        ax.setTickLabelFont(MenuItemFactory.LABEL_FONT_TYPE.getFont());
    }

    public MarginChart getChart() {
        return this.chart;
    }

    /**
     * Delegates to the data source. The panel keeps no copy of the items.
     */
    public List<ScenarioItem> getItems() {
        return dataSource.getItems();
    }

    /**
     * isEnabled controls data highlighting and isVisible controls both crosshairs and the cursor
     * line. The dataset refreshes, loading state and warning follow, since plot settings can
     * change what they show.
     */
    private void applyHighlightSettings() {
        plot.getHighlighter().setHighlightData(model.isEnabled());
        boolean xhair = model.isVisible();// crosshair and cursor (aka vertical line)
        plot.setDomainCrosshairVisible(xhair);
        plot.setRangeCrosshairVisible(xhair);
        plot.getHighlighter().setHighlightCursor(xhair);
        refreshScenarioDataset();
        refreshVolDataset();
        updateLoadingState();
        updateWarning();
    }

    /**
     * Fires changes only when the model is reversed and the current group's price view is active.
     * An empty slot 0 makes it a no-op.
     */
    private void refreshScenarioDataset() {
        if (!model.isReversed() || !getCurrentModel().asPriceView().isActive()) {
            return;
        }
        MarginDataset2 tmp = getDataset();
        if (tmp == null)
            return;
        tmp.fireAllChanges();
    }

    /**
     * Needs the extended feature flag, a visible model and an active summary view for the current
     * group, all at once.
     */
    private void refreshVolDataset() {
        if (!FeatureFlags.isExtended() || !model.isVisible() || !getCurrentModel().asSummaryView().isActive()) {
            return;
        }
        MarginDataset2 tmp = getDataset();
        if (tmp == null)
            return;
        tmp.fireAllChanges();
    }

    /**
     * When the model is not compact, progress is stopped and nothing else runs. Otherwise progress
     * starts and is stopped again below only if overlay data is present.
     */
    private void updateLoadingState() {
        if (model.isCompact() == false) {
            progress.stop();
            return;
        }
        progress.start();
        // With the volatility view active, the primary dataset is asked to fire its changes before
        // the overlay is checked.
        if (getCurrentModel().asVolatilityView().isActive()) {
            MarginDataset2 value = getDataset();
            if (value != null)
                value.fireAllChanges();
        }
        // Progress is stopped only when series 0 of the overlay dataset has at least one item. A
        // missing or empty overlay leaves it running until a later OsaResolved or ContractRisk event.
        XYDataset price = this.plot.getDataset(OVERLAY_RENDERER_INDEX);
        // progress keeps running while the overlay dataset is missing or empty
        if (price != null && price.getItemCount(0) > 0)
            progress.stop();

    }

    /**
     * Looks up the layout's per-group model for the group currently selected in the model. Each
     * call repeats the lookup.
     */
    private MarginModel2 getCurrentModel() {
        ClassGroup classGroup = this.model.getClassGroup();
        return this.model.getLayout().forGroup(classGroup);
    }

    /**
     * The warning is shown when either the price view or the volatility view of the current group
     * is missing. Otherwise null is passed.
     */
    private void updateWarning() {
        MarginModel2 mm = getCurrentModel();
        loadingPanel.setWarningVisible(
                mm.asPriceView().isMissing()
                ? getMissingScansWarning()
                : mm.asVolatilityView().isMissing()
                ? getMissingScansWarning()
                : null);
    }

    /**
     * Returns null both for an empty slot 0 and for a dataset of another type.
     */
    private MarginDataset2 getDataset() {
        XYDataset in = plot.getDataset(PRIMARY_DATASET_INDEX);
        return (in instanceof MarginDataset2 ? (MarginDataset2) in : null);
    }

    /**
     * A null margin clears all nine slots. With reverse false, slots 2 and 6 (scaled and shifted)
     * are cleared even when margin is present. For example, PortfolioChanged leaves seven slots
     * filled and two empty.
     */
    private void applyDatasets(MarginDataset2 margin, boolean reverse) {
        plot.setDataset(PRIMARY_DATASET_INDEX, margin);
        plot.setDataset(SECONDARY_DATASET_INDEX, (margin == null ? null : margin.getAbsolute()));
        plot.setDataset(TERTIARY_DATASET_INDEX, (margin == null || reverse == false ? null : margin.getScaled()));
        plot.setDataset(AREA_RENDERER_INDEX, (margin == null || reverse == false ? null : margin.getShifted()));
        plot.setDataset(QUATERNARY_DATASET_INDEX, (margin == null ? null : margin.getCompound()));
        plot.setDataset(LINE_RENDERER_INDEX, (margin == null ? null : margin.getRelative()));
        plot.setDataset(BAR_RENDERER_INDEX, (margin == null ? null : margin.getPriceDataset()));
        plot.setDataset(MARKER_RENDERER_INDEX, (margin == null ? null : margin.getVolDataset()));
        plot.setDataset(OVERLAY_RENDERER_INDEX, (margin == null ? null : margin.getPvDataset()));
        this.axisLinker.refresh();
    }

    /**
     * The dataset is read before the switch. Branches that replace datasets do not use this value
     * afterwards.
     */
    private void onModelEvent(Model.Event event) {
        MarginDataset2 value = getDataset();
        switch (event) {
        case DataSource:
            // Re-applies the current dataset to all slots with reverse forced to true. This brings
            // the scaled and shifted layers back even if an earlier SelectedClassGroup event left them
            // empty.
            applyDatasets(value, true);
            break;
        case SelectedClassGroup:
            ClassGroup classGroup = model.getClassGroup();
            // The dataset is built as reversed when the data source is not reversed. The PortfolioChanged
            // branch instead always passes false, which leaves the scaled and shifted slots empty.
            updateDatasets(classGroup, dataSource.isReversed() == false);
            // Runs after the datasets are replaced so the label and menu texts reflect the new
            // group.
            updateGroupLabel(classGroup);
            updateLoadingState();
            // Unlocks both axes so the view can follow the new data.
            resetScrollLock();
            updateWarning();
            axisLinker.refresh();
            break;
        // Recomputes the range and then fires changes so the plot redraws with the new series set.
        case SeriesSelection:
            if (value == null)
                break;
            value.recomputeRange();
            value.fireAllChanges();
            axisLinker.refresh();
            break;
        // Recomputes the range without firing changes, and unlocks scrolling so the new range can
        // show.
        case RangeSelection:
            if (value != null)
                value.recomputeRange();
            resetScrollLock();
            break;
        // Market data refreshes the range. The label is rebuilt only when it came from the group
        // name.
        case MarketData:
            if (value != null) {
                value.refreshRange();
                axisLinker.refresh();
            }
            if (usingGroupLabel) {
                updateGroupLabel(model.getClassGroup());
            }
            break;
        case PlotConfig:
            applyHighlightSettings();
            break;
        // An axis-mode change needs the range refreshed and recomputed, because the range-axis
        // label key depends on the mode.
        case DomainAxisMode:
            if (value == null)
                break;
            value.refreshRange();
            value.recomputeRange();
            value.fireAllChanges();
            updateGroupLabel(model.getClassGroup());
            axisLinker.refresh();
            break;
        // Only the overlay visibility follows the strict flag. The datasets are left alone.
        case LoadingState:
            this.loadingPanel.setLoading(model.isStrict());
            break;
        // Contract risk can change both the scenario and vol data as well as what is missing, so
        // all four refreshes run.
        case ContractRisk:
            refreshScenarioDataset();
            refreshVolDataset();
            updateLoadingState();
            updateWarning();
            break;
        case OsaResolved:
            updateLoadingState();
            updateWarning();
            break;
        // The layout is reset before the new dataset is built, so forGroup returns models from the
        // reset layout.
        case PortfolioChanged:
            this.model.getLayout().reset();
            updateDatasets(model.getClassGroup(), false);
            axisLinker.refresh();
            break;
        default:
            break;
        }
    }

    /**
     * Clears the lock on both axes. A locked axis keeps its position when data changes.
     */
    public void resetScrollLock() {
        plot.getScrollSupport(AxisType.DOMAIN).setLocked(false);
        plot.getScrollSupport(AxisType.RANGE).setLocked(false);
    }

    /**
     * Unlocks both axes and fits them to the data again.
     */
    public void rescale() {
        resetScrollLock();
        // The axis linker then fits the unlocked axes.
        axisLinker.refresh();
    }

    /**
     * True if either axis is locked.
     */
    public boolean isScrollLocked() {
        return plot.getScrollSupport(AxisType.DOMAIN).isLocked() || plot.getScrollSupport(AxisType.RANGE).isLocked();
    }

    /**
     * With no group, the label is cleared and the menu items show "..." as the name. Otherwise the
     * issuer name is used, or the group name when there is none.
     */
    private void updateGroupLabel(ClassGroup classGroup) {
        DomainAxisMode axisMode = model.getAxisMode();
        String name = "...";//NOI18N
        if ((classGroup == null)) {
            rangeAxis.setLabel(null);
            usingGroupLabel = false;
        } else {
            name = Messages.getInstance().getIssuerName(classGroup.getBaseContractId());
            // With no issuer name, the group's own name is used and usingGroupLabel is set, so
            // later MarketData events rebuild the label.
            if (name == null) {
                usingGroupLabel = true;
                name = classGroup.getName();
            } else
                com.solvirix.riskNav.view.legend.TpsTitle.setSymbol(name);
            // The mode decides the bundle key and the group's currency is formatted into it. For
            // example, PercetangeWrtClose selects the key ending in WrtCloseWithCurrency.
            String bundleKey = (axisMode == DomainAxisMode.PercetangeWrtClose ? "MarginNotes.PnLWrtCloseWithCurrency" : "MarginNotes.PnLWithCurrency");//NOI18N
            rangeAxis.setLabel(Messages.format(Messages.getString(bundleKey), new Object[] {classGroup.getCurrency()}));
        }
        // Each mode item's text is rebuilt from its own message tag with the current name
        // substituted, then wrapped as HTML.
        for (Map.Entry<DomainAxisMode, JCheckBoxMenuItem> entry : modeMenuItems.entrySet()) {
            JCheckBoxMenuItem mi = entry.getValue();
            DomainAxisMode mode = entry.getKey();
            mi.setText(HtmlTools.htmlize(Messages.format(Messages.getString(mode.tag()), new Object[] {name})));
        }
        // Keeps the button's shown mode in step with the model.
        modeButtons.setMode(axisMode);
    }

    /**
     * Builds a new dataset on each call from the group's layout model. A null group clears every
     * slot.
     */
    private void updateDatasets(ClassGroup classGroup, boolean reverse) {
        MarginDataset2 dataset = null;
        if (classGroup != null) {
            MarginModel2 model2 = model.getLayout().forGroup(classGroup);
            dataset = new MarginDataset2(classGroup, model2, model);
        }
        applyDatasets(dataset, reverse);
    }

    /**
     * The ButtonGroup lets only one mode item be selected at a time. Items start with "..." as the
     * name until updateGroupLabel fills it in.
     */
    private MenuButton createModeButtons() {
        ButtonGroup modeBg = new ButtonGroup();
        DomainAxisMode currentMode = this.model.getAxisMode();
        for (final DomainAxisMode mode : DomainAxisMode.values()) {
            final JCheckBoxMenuItem mi = new JCheckBoxMenuItem(Messages.format(Messages.getString(mode.tag()), new Object[] {"..."}));//NOI18N
            modeBg.add(mi);
            mi.addActionListener(evt -> onModeSelected(mi, mode, evt));
            mi.setSelected(currentMode == mode);
            mi.setFont(MenuItemFactory.BUTTON_FONT_TYPE.getFont());
            this.modeMenuItems.put(mode, mi);
        }

        // The button shows each item's text through AbstractButton::getText.
        MenuButton result = MenuButton.create(DialogFactory.BACKGROUND,
                MenuItemFactory.BUTTON_FONT_TYPE, LookAndFeelKeys.LFSize.SMALL, AbstractButton::getText, this.modeMenuItems);
        result.setMode(currentMode);
        return result;
    }

    /**
     * The text is cached, but the font-size HTML wrapper is rebuilt on each call, so a font size
     * changed later is picked up.
     */
    private String getMissingScansWarning() {
        if (missingScansText == null) {
            missingScansText = DialogFactory.getText("MarginNotes.MissingClsPscans");//NOI18N
        }
        return HtmlTools.getHtmlWithFontSize(HtmlTools.getHtmlFontSize(LayoutConstants.DEFAULT_FONT_TYPE.getFontSize()), missingScansText);
    }

    /**
     * Dumps debug output from the primary dataset, or does nothing when slot 0 holds none.
     */
    public void onRefresh() {
        MarginDataset2 tmp = getDataset();
        if (tmp == null)
            return;
        tmp.dumpDebug();
    }

    /**
     * Only a selected item updates the model. Deselection events from the button group are
     * ignored.
     */
    private void onModeSelected(JCheckBoxMenuItem mi, DomainAxisMode mode, ActionEvent evt) {
        if (mi.isSelected()) {
            model.setDomainAxisMode(mode);
        }
    }

    /**
     * Ignores the dataset and item index. The label depends only on the series paint, which must
     * be a Color.
     */
    private static String seriesTooltip(MarginPlot mPlot, final XYLineAndShapeRenderer renderer,
            XYDataset dataset, int series, int item) {
        return mPlot.groupLabelHtml((Color) renderer.getSeriesPaint(series));
    }

    /**
     * Builds the label from the dataset and series, colored with that series' paint.
     */
    private static String valueTooltip(MarginPlot mPlot, final XYLineAndShapeRenderer renderer,
            XYDataset dataset, int series, int item) {
        return mPlot.seriesLabelHtml(dataset, series, (Color) renderer.getSeriesPaint(series));
    }

}
