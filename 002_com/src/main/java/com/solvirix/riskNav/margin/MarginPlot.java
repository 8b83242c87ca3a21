/*
 * Keeps the domain-axis markers and series label annotations of a margin chart's XYPlot in step
 * with a MarginModel. The constructor registers this object as a model listener, builds the series
 * labels and adds three fixed price markers (settlement, credit-man and realtime), which start at
 * NaN. onEvent then chooses what to rebuild. updateMarkers positions the fixed markers and one
 * ScenarioMarkers set per scenario group. These sets are cached in a map keyed by ScenarioGroup
 * and are shown or hidden by model.matchesGroup. destroy must be called to stop receiving model
 * events.
 */
package com.solvirix.riskNav.margin;

import com.ib.chart.renderer.EntitySelector;
import com.ib.chart.renderer.XYSeriesLabel;
import com.ib.jolt.math.Doubles;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Maps;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanTypes;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.HtmlTables;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;

import riskfeed.api.ContractParameterDescriptors;

/**
 * A plot of broker margin scenario risk.
 */
public class MarginPlot implements Destroyable, ModelEventListener {
    private static final Stroke thinSolidStroke = new BasicStroke(1f);
    private static final Stroke thickSolidStroke = new BasicStroke(3f);
    /**
     * The dash array {3, 30} draws 3 units of line and then leaves a 30-unit gap, so the realtime
     * marker that uses it shows as short strokes spread far apart.
     */
    private static final Stroke thinDashedStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1f, new float[]{3, 30}, 0.0f);
    private static final Stroke thickDashedStroke = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1f, new float[]{3, 30}, 0.0f);
    /**
     * The dash array {10, 10} draws equal 10-unit segments and gaps, which sets the lower scenario
     * markers apart from the solid upper ones.
     */
    private static final Stroke thinDottedStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1f, new float[]{10, 10}, 0f);
    private static final Stroke thickDottedStroke = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1f, new float[]{10, 10}, 0f);

    /**
     * These label texts are looked up once per instance; seriesLabelText and updateMarkers reuse
     * them on every refresh.
     */
    private final String realtimeMarkPriceLabel = Messages.getString("MarginNotes.RealtimeMarkPrice");
    private final String creditManMarkPriceLabel = Messages.getString("MarginNotes.CreditManMarkPrice");
    private final String baseLabel = Messages.getString("MarginNotes.Base");
    private final String coordinatedLabel = Messages.getString("MarginNotes.Coordinated");
    private final String volUp15Label = Messages.getString("MarginNotes.VolUp15");
    private final String volDown15Label = Messages.getString("MarginNotes.VolDown15");
    private final String tDownLabel = Messages.getString("MarginNotes.TDown");

    private final MarginModel model;
    private final MarginChart colorProvider;
    private final XYPlot plot;
    /**
     * Stays null when the chart's base tooltip generator is not an AxisLinker; buildTooltip then
     * returns null, so every scenario marker label becomes null.
     */
    private AxisLinker tooltipGenerator;
    private ValueMarker settlementMarker;
    private ValueMarker creditManMarker;
    private ValueMarker realtimeMarker;
    /**
     * Holds the last reference value that updateMarkers placed markers for, so a MarketData event
     * with an unchanged value can return early. A NaN reference value never compares equal, so in
     * that case the markers are always recomputed.
     */
    private transient Double lastReferenceValue = null;
    /**
     * Scenario marker sets survive from update to update and are only dropped by
     * clearScenarioMarkers, which hides each set first.
     */
    private final Map<ScenarioGroup, ScenarioMarkers> scenarioMarkers = Maps.newHashMap();
    /**
     * Passed to computeIfAbsent in updateMarkers, so a set is built the first time a scenario
     * group is seen.
     */
    private final Function<? super ScenarioGroup, ? extends ScenarioMarkers> markersFactory;
    private List<XYSeriesLabel> seriesLabels;
    private XYSeriesLabel annotationLabel;
    /**
     * Maps series indices 0 to 4 of dataset 7 to fixed texts; it serves both the plot annotations
     * and seriesLabelHtml.
     */
    private final XYSeriesLabelGenerator labelGenerator = this::seriesLabelText;

    /**
     * Creates a new MarginPlot.
     * @param model the market data model to display.
     * @param plot the plot on which to display the chart.
     * @param colorProvider the <code>MarginChart</code> instance responsible for assigning colors.
     */
    public MarginPlot(MarginModel model, XYPlot plot, MarginChart colorProvider) {
        this.seriesLabels = new ArrayList<>(PriceScanTypes.TYPES.size());
        this.annotationLabel = null;
        this.model = model;
        this.plot = plot;
        this.colorProvider = colorProvider;
        this.markersFactory = this::createScenarioMarkers;
        XYToolTipGenerator baseToolTipGenerator = colorProvider.getBaseToolTipGenerator();
        // Only an AxisLinker can supply the price and dataset rows that buildTooltip needs, so any
        // other generator disables the scenario tooltips.
        if (!(baseToolTipGenerator instanceof AxisLinker))
            this.tooltipGenerator = null;
        else
            this.tooltipGenerator = (AxisLinker) baseToolTipGenerator;
        // The listener is registered before the labels and markers exist, so the initial labels
        // and markers come from the two direct calls that follow.
        model.addListener(this);
        refreshSeriesLabels();
        addDomainMarkers();
    }

    /**
     * Unregisters this plot from the model.
     */
    @Override
    public void destroy() {
        model.removeListener(this);
    }

    /**
     * Each marker starts at NaN and stays there until updateMarkers sets its value. The realtime
     * and credit-man markers share the MARGIN_MARK_MARKER color and are told apart only by stroke,
     * dashed versus solid.
     */
    private void addDomainMarkers() {
        Color plotColor = ChartColors.getPlotColor(PlotColors.PlotColor.MARGIN_SETTLEMENT_MARKER);
        settlementMarker = new SelectableMarker(Double.NaN, plotColor, thinSolidStroke, plotColor, thickSolidStroke, model);
        plot.addDomainMarker(settlementMarker, Layer.BACKGROUND);

        plotColor = ChartColors.getPlotColor(PlotColors.PlotColor.MARGIN_MARK_MARKER);
        realtimeMarker = new SelectableMarker(Double.NaN, plotColor, thinDashedStroke, plotColor, thickDashedStroke, model);
        plot.addDomainMarker(realtimeMarker, Layer.BACKGROUND);

        creditManMarker = new SelectableMarker(Double.NaN, plotColor, thinSolidStroke, plotColor, thickSolidStroke, model);
        plot.addDomainMarker(creditManMarker, Layer.BACKGROUND);
    }

    /**
     * Rebuilds every series label from scratch. The old annotations are removed from the plot
     * first, so repeated refreshes never stack duplicate labels.
     */
    private void refreshSeriesLabels() {
        for (XYSeriesLabel label : seriesLabels) {
            plot.removeAnnotation(label);
        }
        seriesLabels.clear();
        XYDataset dataset;
        // Dataset 7 gets one label per series for indices 0 to 4, each drawn once, with its text
        // from seriesLabelText and drawn by renderer 7.
        dataset = plot.getDataset(7);
        if (dataset != null) {
            addDefaultLabel(dataset, 0);
            addDefaultLabel(dataset, 4);
            addDefaultLabel(dataset, 3);
            addDefaultLabel(dataset, 2);
            addDefaultLabel(dataset, 1);
        }
        dataset = plot.getDataset(8);
        TpsContract contract;
        ClassGroup classGroup = model.getClassGroup();
        // The contract chain may stop at any step: a null class group, an unregistered contract, one
        // without an underlying (a stock) or a missing related contract leaves contract null, and the vol labels are still built with
        // it.
        contract = classGroup == null ? null : TpsRegistry.getContract(classGroup.getBaseContractId());
        if (contract != null) {
            // Moves from the base contract to its underlying's related contract. When that
            // contract is a PriceVariate, the code steps one more link to reach the contract the
            // vol labels describe.
            contract = contract.getUnderlying() == null ? null : contract.getUnderlying().getRelatedContract();
            if (contract != null && contract.getRelatedContractType() == ContractParameterDescriptors.RelatedContractType.PriceVariate)
                contract = contract.getRelatedContract();
        }
        if (dataset != null) {
            VolCoord2LabelGenerator volGenerator = new VolCoord2LabelGenerator(contract);
            // Dataset 8 gets at most two labels. A dataset with one series gets a single label,
            // and an empty one gets none.
            for (int i = 0, n = Math.min(dataset.getSeriesCount(), 2); i < n; i++)
                addSeriesLabel(dataset, i, volGenerator, this.plot.getRenderer(8), false);
        }
    }

    /**
     * Removing first and then adding only in compact mode means that leaving compact mode drops
     * the overlay and entering it adds a fresh one.
     */
    private void refreshOverlay() {
        removeOverlayLabel();
        if (model.isCompact())
            addOverlayLabel();
    }

    private void addOverlayLabel() {
        // removeOverlayLabel nulls the field, so after refreshOverlay this test always passes. The
        // overlay is therefore rebuilt with the current dataset 9 and renderer 9 each time.
        if (this.annotationLabel == null)
            this.annotationLabel = new XYSeriesLabel(plot.getDataset(9), 0, true, this::groupNameLabel, this.plot.getRenderer(9));
        this.plot.addAnnotation(this.annotationLabel);
    }

    private String getGroupName() {
        ClassGroup classGroup = model.getClassGroup();
        // Returns null when no class group is selected. Otherwise the name is the model's category
        // label for the group's tab category.
        return classGroup == null ? null : this.model.getCategoryLabel(ClassGroupMargin.getTabCategory(classGroup));
    }

    private void removeOverlayLabel() {
        if (this.annotationLabel == null)
            return;
        this.plot.removeAnnotation(this.annotationLabel);
        this.annotationLabel = null;
    }

    private void addDefaultLabel(XYDataset dataset, int seriesKey) {
        addSeriesLabel(dataset, seriesKey, this.labelGenerator, this.plot.getRenderer(7), true);
    }

    private void addSeriesLabel(XYDataset dataset, int seriesKey, XYSeriesLabelGenerator labelGenerator, XYItemRenderer itemRenderer, boolean firstOnly) {
        XYSeriesLabel seriesLabel = new XYSeriesLabel(dataset, seriesKey, firstOnly, labelGenerator, itemRenderer);
        this.plot.addAnnotation(seriesLabel);
        this.seriesLabels.add(seriesLabel);
    }

    /**
     * Get the HTML-formatted group label for the plot.
     * @param plotColor the plot color for the label.
     * @return HTML-formatted label for the group label.
     */
    public String groupLabelHtml(Color plotColor) {
        return HtmlTables.styledDiv(getGroupName(), plotColor, ChartColors.getPlotColor(PlotColors.PlotColor.BACKGROUND), LayoutConstants.LABEL_FONT.getFontSize());
    }

    /**
     * Get the HTML-formatted series label for the plot.
     * @param dataset the <code>XYDataset</code> containing the series data.
     * @param series the series within the <code>XYDataset</code> representing this series.
     * @param plotColor the plot color for the label.
     * @return HTML-formatted label for the series label.
     */
    public String seriesLabelHtml(XYDataset dataset, int series, Color plotColor) {
        // The label text comes from seriesLabelText whatever dataset is passed, so a series index
        // outside 0 to 4 yields a null label.
        return HtmlTables.styledDiv(labelGenerator.generateLabel(dataset, series), plotColor, ChartColors.getPlotColor(PlotColors.PlotColor.BACKGROUND), LayoutConstants.LABEL_FONT.getFontSize());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(Model.Event event) {
        // MarketData forces nothing, so markers move only if the reference value changed. A group
        // or portfolio change drops the old scenario sets and rebuilds the labels, because the
        // contract behind the vol labels depends on the class group. Axis, config and selection
        // changes force a full marker update. Other events are ignored.
        switch (event) {
            case MarketData:
                updateMarkers(false);
                return;
            case SelectedClassGroup:
            case PortfolioChanged:
                clearScenarioMarkers();
                updateMarkers(true);
                refreshOverlay();
                refreshSeriesLabels();
                return;
            case DomainAxisMode:
            case PlotConfig:
            case SeriesSelection:
                updateMarkers(true);
                refreshOverlay();
                return;
            case OsaResolved:
                refreshOverlay();
                return;
            default:
        }
    }

    // Clear all scenario markers from the domain.
    private void clearScenarioMarkers() {
        // Each set is hidden before the map is cleared; otherwise its markers would stay on the
        // plot with nothing left to remove them. The three fixed markers stay on the plot but go
        // back to NaN.
        scenarioMarkers.values().stream().forEach(this::hideScenarioMarkers);
        scenarioMarkers.clear();
        settlementMarker.setValue(Double.NaN);
        creditManMarker.setValue(Double.NaN);
        realtimeMarker.setValue(Double.NaN);
    }

    // update all markers on domain axis
    private void updateMarkers(boolean isDataChanged) {
        ClassGroup classGroup = model.getClassGroup();
        // With no class group, markers keep whatever state they had.
        if (classGroup == null) return;

        MarginModel2 data = model.getLayout().forGroup(classGroup);
        double refVal = model.getAxisMode().getReferenceValue(data);

        // Only unforced calls can be skipped. A forced call still records the new reference value
        // below.
        if (!isDataChanged && Doubles.notNull(lastReferenceValue) == refVal)
            return;

        lastReferenceValue = refVal;

        // creditMan price marker
        DomainAxisMode axisMode = model.getAxisMode();
        // Labels always use the Price format because they show raw prices, while marker positions
        // go through the current axis mode's getDomainValue.
        NumberFormat fmt = DomainAxisMode.Price.getNumberFormatForGUI();

        // Secondary, primary and tertiary values feed the credit-man, settlement and realtime
        // markers. Each label shows the price, not the domain position.
        double creditManPrice = data.getSecondaryValue();
        double creditManMarkerPos = axisMode.getDomainValue(creditManPrice, data);

        double settlementPrice = data.getPrimaryValue();
        double settlementMarkerPos = axisMode.getDomainValue(settlementPrice, data);

        creditManMarker.setValue(creditManMarkerPos);
        creditManMarker.setLabel(creditManMarkPriceLabel + " " + fmt.format(creditManPrice));

        // realtime mark marker
        double realtimeMarkPrice = data.getTertiaryValue();
        double realtimeMarkerPos = axisMode.getDomainValue(realtimeMarkPrice, data);
        realtimeMarker.setValue(realtimeMarkerPos);
        realtimeMarker.setLabel(realtimeMarkPriceLabel + " " + fmt.format(realtimeMarkPrice));

        settlementMarker.setValue(settlementMarkerPos);
        settlementMarker.setLabel("c" + fmt.format(settlementPrice));

        // additional markers for all scenarios
        for (ScenarioGroup marginGroup : classGroup.getGroups()) {
            // Groups that do not match the model are hidden, but their sets stay cached with their
            // last values. showMarkers does nothing if the set is already visible.
            ScenarioMarkers markers = scenarioMarkers.computeIfAbsent(marginGroup, markersFactory);

            if (!model.matchesGroup(marginGroup)) {
                ScenarioMarkers.hideMarkers(markers, plot);
                continue;
            }
            ScenarioMarkers.showMarkers(markers, plot);

            double rU = marginGroup.getUp();
            double rD = marginGroup.getDown();

            double v0U = marginGroup.getExtremeUp();

            double v0D = marginGroup.getExtremeDown();

            // The shocked and extreme prices come from the layout's PriceBand for this group name;
            // the move sizes come from the group itself.
            PriceBand scenariosRuler = data.lookupByName(marginGroup.getName());

            double shockedPriceUp = scenariosRuler.getUpPrice();
            double shockedPriceDown = scenariosRuler.getDownPrice();

            double extremePriceUp = scenariosRuler.getExtremeUpPrice();
            double extremePriceDown = scenariosRuler.getExtremeDownPrice();

            // set down position & label
            ScenarioMarkers.getUpperMarkerB(markers).setValue(axisMode.getDomainValue(shockedPriceDown, data));
            // Down moves use the B markers. With distinct shocked and extreme moves, for example
            // rD = 0.15 and v0D = 0.30, two markers with separate labels are drawn. With equal
            // moves, for example both 0.15, the lower marker goes back to NaN and both tooltips
            // are merged onto the upper one. Down deltas are passed negated.
            if (rD != v0D) {
                ScenarioMarkers.getLowerMarkerB(markers).setValue(axisMode.getDomainValue(extremePriceDown, data));
                ScenarioMarkers.getUpperMarkerB(markers).setLabel(buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.Down"), shockedPriceDown, -rD));
                ScenarioMarkers.getLowerMarkerB(markers).setLabel(buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.EDown"), extremePriceDown, -v0D));
            } else {
                ScenarioMarkers.getLowerMarkerB(markers).setValue(Double.NaN);
                String lbl = joinHtml(
                        buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.Down"), shockedPriceDown, -rD),
                        buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.EDown"), extremePriceDown, -v0D));
                ScenarioMarkers.getUpperMarkerB(markers).setLabel(lbl);
            }

            // set up position and label
            ScenarioMarkers.getUpperMarkerA(markers).setValue(axisMode.getDomainValue(shockedPriceUp, data));
            // Up moves mirror the down case on the A markers, with positive deltas. The test
            // compares move sizes, not prices.
            if (rU != v0U) {
                ScenarioMarkers.getLowerMarkerA(markers).setValue(axisMode.getDomainValue(extremePriceUp, data));
                ScenarioMarkers.getUpperMarkerA(markers).setLabel(buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.Up"), shockedPriceUp, rU));
                ScenarioMarkers.getLowerMarkerA(markers).setLabel(buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.EUp"), extremePriceUp, v0U));
            } else {
                ScenarioMarkers.getLowerMarkerA(markers).setValue(Double.NaN);
                String lbl = joinHtml(
                        buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.Up"), shockedPriceUp, rU),
                        buildTooltip(marginGroup.getName() + " " + Messages.getString("MarginNotes.EUp"), extremePriceUp, v0U));
                ScenarioMarkers.getUpperMarkerA(markers).setLabel(lbl);
            }
        }
    }

    // Used to build the tooltip html.
    private String buildTooltip(String title, double ruler, double delta) {
        // The result is null without an AxisLinker, and also when closeTable returns null.
        if (this.tooltipGenerator == null)
            return (String) null;
        StringBuilder sb = new StringBuilder();
        AxisLinker.appendTitle(sb, delta, title);
        sb.append("<table cellpadding='2'>");
        // The plot's primary dataset must be a MarginDataset2 or null, since it is cast without a
        // check. With a null dataset only a trace is logged and the table is closed with no rows.
        MarginDataset2 dataset = (MarginDataset2) this.plot.getDataset();
        if (dataset == null)
            LogWriter.Trace(this, "Dataset is null for plot in genereteTooltip where it shouldn't be!", this.plot);
        else {
            // The scenario price is converted to the dataset's domain value so that the dataset
            // rows are read at the marker's position.
            double domainVal = Doubles.notNull(dataset.toDomainValue(ruler));
            this.tooltipGenerator.appendPriceRow(ruler, domainVal, sb);
            this.tooltipGenerator.appendDatasetRows(dataset, domainVal, sb);
        }
        sb = AxisLinker.closeTable(sb);
        if (sb == null)
            return null;
        return AxisLinker.wrapHtml(sb.toString());
    }

    // merge html for two labels
    private String joinHtml(String first, String second) {
        // Yields null if either part is null. Otherwise the first part's closing tag becomes a
        // line break and the second part's opening tag is dropped, so "<html>A</html>" and
        // "<html>B</html>" become "<html>A<br/>B</html>".
        return first == null ? null : second == null ? null : first.replace("</html>", "<br/>") + second.replace("<html>", "");
    }

    /**
     * Attach an EntitySelector to a {@link ChartPanel} as chart mouse listener and mouse listener.
     * @param chartPanel the ChartPanel with which to associate mouse listeners.
     */
    public static void attachSelector(ChartPanel chartPanel) {
        // One selector instance serves both as chart mouse listener and as plain mouse listener on
        // the same panel.
        EntitySelector selector = new EntitySelector(chartPanel);
        chartPanel.addChartMouseListener(selector);
        chartPanel.addMouseListener(selector);
    }

    // Remove a scenario from the domain.
    private void hideScenarioMarkers(ScenarioMarkers markers) {
        // Serves as the method reference for the stream in clearScenarioMarkers.
        ScenarioMarkers.hideMarkers(markers, plot);
    }

    /**
     * Ignores both arguments; it only adapts getGroupName to the XYSeriesLabelGenerator signature
     * that the overlay label needs.
     */
    private String groupNameLabel(XYDataset datasets, int series) {
        return getGroupName();
    }

    // Lambda for use with computeIfAbsent in scenarioMarkers
    private ScenarioMarkers createScenarioMarkers(ScenarioGroup marginGroup) {
        // Each group's color comes from the chart. A new set starts hidden with all four markers
        // at NaN until updateMarkers shows and positions it.
        return new ScenarioMarkers(marginGroup.getName(), model, this.colorProvider.getScenarioColor(marginGroup));
    }

    private String seriesLabelText(XYDataset dataset, int series) {
        // Any series index other than 0 to 4 leaves the text null.
        String str = null;
        switch (series) {
            case 0:
                str = this.baseLabel;
                break;
            case 1:
                str = this.coordinatedLabel;
                break;
            case 2:
                str = this.volUp15Label;
                break;
            case 3:
                str = this.volDown15Label;
                break;
            case 4:
                str = this.tDownLabel;
                break;
        }
        return str;
    }

    /**
     * ScenarioMarkers uses these package-level getters: solid strokes for its upper markers and
     * dotted ones for its lower markers. The dashed strokes have no getter and serve only the
     * realtime marker.
     */
    static Stroke getThinSolidStroke() {
        return thinSolidStroke;
    }

    static Stroke getThickSolidStroke() {
        return thickSolidStroke;
    }

    static Stroke getThinDottedStroke() {
        return thinDottedStroke;
    }

    static Stroke getThickDottedStroke() {
        return thickDottedStroke;
    }
}
