/*
 * Draws the price-scan curves of one plot panel with JFreeChart. Series arrive through
 * plotPriceSet and plotScan keyed by an integer id: primary ids sit below SECONDARY_OFFSET, and
 * each secondary id is its primary plus seven. Each id becomes the plot dataset and renderer at
 * that index, with the close price sets per expiry and the VaR scenario points at fixed indices
 * after them. priceDataMap, seriesLabels and the annotation list are shared state; every add or
 * remove runs layoutLabels again, which sets a label at the right edge of each labelled curve. The
 * primary set's mid price is the domain's base, placing the reference and slicer markers. Mouse
 * listeners track the pointer for the context menu and slicer dragging, and the chart sits under a
 * loading overlay that each arrival of data clears.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.LoadingOverlay;
import com.solvirix.riskNav.view.legend.DomainConverter;
import com.solvirix.riskNav.view.legend.TheoreticalPriceDataset2;
import com.solvirix.riskNav.view.legend.ValueMarkerRenderer;
import com.solvirix.riskNav.view.plotslicer.SlicerItem;
import com.solvirix.riskNav.view.plotslicer.SlicerMarker;
import com.solvirix.riskNav.view.plotslicer.SlicerMouseHandler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.TextAnchor;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;
import org.jfree.ui.Layer;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * One price-scan chart of a plot panel: a JFreeChart XY plot of the plotted series (one dataset
 * per series id), the close price sets per expiry, the VaR scenario points, a marker at the
 * reference price and the scenario labels, wrapped in a loading overlay.
 */
@SuppressWarnings("serial")
public class ChartView extends JPanel {

    /** Series ids of the primary (real) side; the secondary side adds {@link #SECONDARY_OFFSET}. */
    static final int PRIMARY_SERIES = 0;
    static final int CLS_VOL_COORDINATED_SERIES = 1;
    static final int REGULAR_SERIES = 2;
    static final int MOST_RECENT_SERIES = 3;
    static final int VOL_COORDINATED_SERIES = 4;
    static final int CUSTOM_DATE_SERIES = 5;
    static final int CLS_VOL_COORD2_SERIES = 6;
    /**
     * Example: REGULAR_SERIES 2 on the secondary side is id 9. SERIES_COUNT is 14, so ids run 0 to
     * 13 and 14 is the first dataset index past them.
     */
    static final int SECONDARY_OFFSET = 7;
    static final int SERIES_COUNT = 2 * SECONDARY_OFFSET;

    /** Series ids whose OSA tab is refreshed per OSA type; ALT is the secondary side. */
    public static final Integer EVENT_MOST_RECENT = MOST_RECENT_SERIES;
    /**
     * The event ids are boxed so that they can be members of SCALE_SET and other collections of
     * Integer.
     */
    public static final Integer EVENT_MOST_RECENT_ALT = MOST_RECENT_SERIES + SECONDARY_OFFSET;
    public static final Integer EVENT_REGULAR = REGULAR_SERIES;
    public static final Integer EVENT_REGULAR_ALT = REGULAR_SERIES + SECONDARY_OFFSET;
    public static final Integer EVENT_CUSTOM_DATE = CUSTOM_DATE_SERIES;
    public static final Integer EVENT_CUSTOM_DATE_ALT = CUSTOM_DATE_SERIES + SECONDARY_OFFSET;
    public static final Integer EVENT_VOL_COORDINATED = VOL_COORDINATED_SERIES;
    public static final Integer EVENT_VOL_COORDINATED_ALT = VOL_COORDINATED_SERIES + SECONDARY_OFFSET;
    public static final Integer EVENT_CLS_VOL_COORDINATED = CLS_VOL_COORDINATED_SERIES;
    public static final Integer EVENT_CLS_VOL_COORDINATED_ALT = CLS_VOL_COORDINATED_SERIES + SECONDARY_OFFSET;

    /** Series of the volatility scenarios, checked against the owner's minimum value. */
    public static final Set<Integer> SCALE_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            EVENT_VOL_COORDINATED, EVENT_VOL_COORDINATED_ALT, EVENT_CLS_VOL_COORDINATED, EVENT_CLS_VOL_COORDINATED_ALT,
            CLS_VOL_COORD2_SERIES, CLS_VOL_COORD2_SERIES + SECONDARY_OFFSET)));

    /**
     * Resolved once, when the class loads, from the message bundle.
     */
    public static final String CLS_VOL_COORDINATED_LABEL = Messages.get("PlotInfo.ClsVolCoordLabel");

    /** Key of the primary real series in the price data map. */
    static final Integer primaryPriceKey = PRIMARY_SERIES;
    /** Plot dataset index of the VaR scenario points, after the series datasets. */
    static final Integer scenarioDatasetIndex = SERIES_COUNT;
    /** Plot dataset index of the close price sets per expiry. */
    private static final int PRICE_SETS_INDEX = SERIES_COUNT + 1;

    private final GuardFlags owner;
    private final TpsDisplayCallback labels;
    private final LabeledNumberAxis domainAxis = new LabeledNumberAxis();
    private final NumberAxis rangeAxis = new NumberAxis();
    private final XYPlot plot;
    private final JFreeChart chart;
    private final ChartPanel chartPanel;
    private final LoadingOverlay overlay;
    private final AxisPanel axisPanel = new AxisPanel();
    private final TheoreticalPriceDataset priceSets;
    /**
     * Only PriceDataSet series are kept here. A series built as TheoreticalPriceDataset2 is in the
     * plot but not in this map, so layoutLabels and refreshSeries pass it by.
     */
    private final Map<Integer, PriceDataSet> priceDataMap = new HashMap<>();
    private final Map<Integer, String> seriesLabels = new HashMap<>();
    /**
     * Filled by markDirty and emptied per id as putSeries installs that id's data.
     */
    private final Set<Integer> dirtySeries = new HashSet<>();
    private final List<XYTextAnnotation> annotations = new ArrayList<>();
    private final List<TheoreticalPriceSet> plottedSets = new ArrayList<>();
    /**
     * Stands at the primary base value in the absolute-price domain and at 0 in the percentage
     * domain; placeMarkers moves it.
     */
    private final GatedValueMarker referenceMarker;
    /** The plot slicers' moves, in percent, on the domain shown. */
    private final DomainConverter slicerDomain = converterOf(new PriceChangeCalculator(this, UnderDomainType.PercentageChange, false));
    private final TpsAlertTracker alerts;
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final ChartMenu menuBuilder = new ChartMenu(this);
    private final JMenuItem trailingMenuItem;
    private VarScenarioDataset scenarioDataset;
    private ChartEntity menuTarget;
    private Point mousePoint;
    private boolean aggregationLocked;
    /**
     * NaN until a primary set or scan supplies it; placeMarkers leaves the reference marker off
     * while it is NaN.
     */
    private double primaryBaseValue = Double.NaN;
    private double secondaryBaseValue = Double.NaN;
    private String axisTitle = "";
    private String axisCurrency = "";
    private String label = "";
    private String unit = "";

    ChartView(GuardFlags owner, TpsDisplayCallback labels) {
        super(new BorderLayout());
        this.owner = owner;
        this.labels = labels;
        priceSets = new TheoreticalPriceDataset(this);
        rangeAxis.setAutoRangeIncludesZero(false);
        domainAxis.setAutoRangeIncludesZero(false);
        XYLineAndShapeRenderer lines = new XYLineAndShapeRenderer(true, false);
        lines.setBaseToolTipGenerator(new SeriesKeyToolTipGenerator(this));
        // The plot is created with the price sets as dataset 0, behind a ValueMarkerRenderer.
        plot = new XYPlot(priceSets, domainAxis, rangeAxis, new ValueMarkerRenderer(lines));
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        // The price sets are moved to their own index and index 0 is cleared, leaving 0 free for
        // the primary series.
        plot.setDataset(PRICE_SETS_INDEX, priceSets);
        plot.setDataset(0, null);
        // The plain line renderer is what draws the price sets at their new index.
        plot.setRenderer(PRICE_SETS_INDEX, lines);
        XYLineAndShapeRenderer points = new XYLineAndShapeRenderer(false, true);
        points.setBaseToolTipGenerator(new PriceToolTipGenerator(this));
        // The scenario points get a shapes-only renderer up front; setScenarioDataset and
        // setPlotDataset supply their data later.
        plot.setRenderer(scenarioDatasetIndex, points);
        referenceMarker = new GatedValueMarker(this, 0.0);
        referenceMarker.setPaint(Color.GRAY);
        referenceMarker.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 3f, 3f }, 0f));
        // The plot slicers' moves up and down: shown while the plot slicer computes their Plot Data columns.
        for (SlicerItem item : GuardFlags.getModel(owner).getSlicers()) {
            // Each slicer gets two markers, for its move up (1) and its move down (-1), both
            // converted through slicerDomain.
            plot.addDomainMarker(new SlicerMarker(item, slicerDomain, 1));
            plot.addDomainMarker(new SlicerMarker(item, slicerDomain, -1));
        }
        domainAxis.addChangeListener(new AxisChangeRefresher(this));
        rangeAxis.addChangeListener(new AxisChangeRefresher(this));
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        chart.setBackgroundPaint(getBackground());
        // The chart panel's own properties, save, print and zoom features are off and tooltips are
        // on; the null popup menu below removes JFreeChart's menu so that PopupTrigger shows this
        // view's menu instead.
        chartPanel = new ChartPanel(chart, false, false, false, false, true);
        chartPanel.setPopupMenu(null);
        chartPanel.setMouseWheelEnabled(true);
        // Within these pixel sizes the chart is drawn at the panel's size; outside them JFreeChart
        // draws at the limit and scales the result, which is why Point2DHolder divides by the
        // panel's scale.
        chartPanel.setMinimumDrawWidth(10);
        chartPanel.setMinimumDrawHeight(10);
        chartPanel.setMaximumDrawWidth(4000);
        chartPanel.setMaximumDrawHeight(3000);
        chartPanel.addMouseMotionListener(new ChartDragListener(owner));
        chartPanel.addMouseListener(new PopupTrigger(this));
        chartPanel.addMouseMotionListener(new PopupTrigger(this));
        SlicerMouseHandler slicerDrag = new SlicerMouseHandler(this); // after PopupTrigger, which tracks the mouse point it reads
        chartPanel.addMouseListener(slicerDrag);
        chartPanel.addMouseMotionListener(slicerDrag);
        trailingMenuItem = new JMenuItem(Messages.localize("AutoRange"));
        // Gives both axes back their automatic ranges after a zoom or a setBounds.
        trailingMenuItem.addActionListener(e -> restoreAutoRangeBounds());
        popupMenu.addPopupMenuListener(new PopupMenuRefresher(this));
        overlay = new LoadingOverlay(chartPanel);
        alerts = new TpsAlertTracker(this, true);
        add(overlay, BorderLayout.CENTER);
        add(axisPanel, BorderLayout.SOUTH);
    }

    // Accessors for the listeners and tasks of this package

    static JPopupMenu getPopupMenu(ChartView view) {
        return view.popupMenu;
    }

    static ChartMenu getMenuBuilder(ChartView view) {
        return view.menuBuilder;
    }

    static ChartEntity getMenuTarget(ChartView view) {
        return view.menuTarget;
    }

    static JMenuItem getTrailingMenuItem(ChartView view) {
        return view.trailingMenuItem;
    }

    static List<XYTextAnnotation> getAnnotations(ChartView view) {
        return view.annotations;
    }

    static Map<Integer, PriceDataSet> getPriceDataMap(ChartView view) {
        return view.priceDataMap;
    }

    static VarScenarioDataset getScenarioDataset(ChartView view) {
        return view.scenarioDataset;
    }

    static void setScenarioDataset(ChartView view, VarScenarioDataset dataset) {
        view.scenarioDataset = dataset;
    }

    static void setPlotDataset(ChartView view, int index, XYDataset dataset) {
        view.plot.setDataset(index, dataset);
    }

    /** The visible ranges changed: the scenario labels are placed anew and the axes of the owner synced. */
    static void handleAxisChange(ChartView view) {
        view.layoutLabels();
        GuardFlags.syncAxes(view.owner);
    }

    // Chart content

    /**
     * Plots a series: a null set removes it. The primary set also moves the reference marker and
     * the base value of the percentage domain.
     */
    public void plotPriceSet(int seriesId, String legendName, PriceDataSet.PlotType plotType, TheoreticalPriceSet priceSet, boolean graphical) {
        // A null set shows status OK. An empty set is still removed but reports its own status, so
        // an empty answer can raise an alert where a withdrawn series does not.
        if (priceSet == null || priceSet.isEmpty()) {
            removeSeries(seriesId);
            alerts.setSeriesStatus(priceSet == null ? TpsStatus.OK : TpsAlertTracker.statusOfSet(priceSet), seriesId, legendName == null ? "" : legendName);
            return;
        }
        // Only the primary set moves the reference marker. MarkedValueUpdater is queued on the
        // event thread to run after the current event.
        if (seriesId == PRIMARY_SERIES) {
            primaryBaseValue = priceSet.getUnderlyingMidPrice();
            placeMarkers();
            SwingUtilities.invokeLater(new MarkedValueUpdater(this, priceSet));
        } else if (seriesId == PRIMARY_SERIES + SECONDARY_OFFSET) {
            // The secondary base is stored only; getSecondaryBaseValue falls back to the primary
            // base until this is set.
            secondaryBaseValue = priceSet.getUnderlyingMidPrice();
        }
        // Moves of a percentage set are fractions, shown in percent and converted to the chart's domain around the
        // base value of its series' portfolio.
        boolean percentChange = priceSet.undDomainType() == UnderDomainType.PercentageChange;
        if (priceSet.isPriceBasedVolatility()) { // a VolCoord2 set has no main scan: its own scans are drawn, moves already in percent
            // The converter's secondary flag follows the id: id 9 measures its moves from the
            // secondary base and id 2 from the primary.
            putSeries(seriesId, legendName, new TheoreticalPriceDataset2(() -> priceSet, priceSet.getPriceScanTypes(), priceSet.getConid(), plotType, null, false,
                    converterOf(new PriceChangeCalculator(this, priceSet.undDomainType(), seriesId >= SECONDARY_OFFSET)), legendName), graphical);
        } else
            putSeries(seriesId, legendName, new PriceDataSet(priceSet, plotType, GuardFlags.getRiskFlags(owner), percentChange, this, legendName, seriesId >= SECONDARY_OFFSET), graphical);
        overlay.setLoading(false); // drawn (a date curve's set too)
        alerts.setSeriesStatus(TpsAlertTracker.statusOfSet(priceSet), seriesId, legendName == null ? "" : legendName);
    }

    /** Plots a delta scan of a contract as a series; a null or empty scan removes it. */
    public void plotScan(int seriesId, String legendName, PriceDataSet.PlotType plotType, PriceScan scan, ContractID ctrId) {
        if (scan == null || scan.isEmpty()) {
            removeSeries(seriesId);
            return;
        }
        // Only a primary id with a contract and a registry sets the base value from that
        // contract's price. Secondary scans keep the bases as they are.
        if (seriesId < SECONDARY_OFFSET && ctrId != null && Messages.registry() != null) {
            primaryBaseValue = Messages.registry().priceOf(ctrId); // the moves' base: the underlying's price
        }
        // A scan is always built as a primary-side set, whatever its id.
        PriceDataSet dataset = new PriceDataSet(scan, ctrId, plotType, GuardFlags.getRiskFlags(owner), this, legendName, false);
        putSeries(seriesId, legendName, dataset, true);
        overlay.setLoading(false); // drawn, as a plotted price set ends the loading
        alerts.setSeriesStatus(TpsAlertTracker.statusOf(scan), seriesId, legendName == null ? "" : legendName);
    }

    /** Moves in the calculator's domain converted to the chart's domain and back. */
    private static DomainConverter converterOf(PriceChangeCalculator calculator) {
        return new DomainConverter() {
            // The calculator maps moves in its domain to chart prices and back; isDomainChanged
            // always answers true, so users of the converter always apply it.
            @Override public double convert(double value) { return calculator.priceFromChange(value); }
            @Override public double convertInverse(double value) { return calculator.changeFromPrice(value); }
            @Override public boolean isDomainChanged() { return true; }
        };
    }

    private void putSeries(int seriesId, String legendName, XYDataset dataset, boolean graphical) {
        // Any other dataset type clears a PriceDataSet left at the id, so no stale curve is
        // labelled or refreshed.
        if (dataset instanceof PriceDataSet) priceDataMap.put(seriesId, (PriceDataSet) dataset); else priceDataMap.remove(seriesId);
        // A null legend name keeps the label given before for this id.
        if (legendName != null) {
            seriesLabels.put(seriesId, legendName);
        }
        // A new renderer is built on every put, with sub-series 0 through PVT_SERIES each given a
        // colour and stroke.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        Paint paint = paintOf(dataset, seriesId);
        for (int i = 0; i < PriceDataSet.PVT_SERIES + 1; i++) {
            // The main sub-series takes the side's colour; the extra scans take theirs from
            // extraPaint.
            renderer.setSeriesPaint(i, i == PriceDataSet.PRIMARY_SERIES ? paint : extraPaint(i));
            // Secondary curves and non-graphical ones are 1 pixel wide; primary graphical curves
            // are 2.
            renderer.setSeriesStroke(i, new BasicStroke(seriesId >= SECONDARY_OFFSET || !graphical ? 1f : 2f));
        }
        renderer.setBaseToolTipGenerator(new SeriesKeyToolTipGenerator(this));
        plot.setRenderer(seriesId, seriesId == PRIMARY_SERIES ? new ValueMarkerRenderer(renderer) : renderer); // index 0 draws the slicer markers
        plot.setDataset(seriesId, dataset);
        // The id has data again, so it no longer waits.
        dirtySeries.remove(seriesId);
        layoutLabels();
    }

    private void removeSeries(int seriesId) {
        // The dataset is cleared only if one is there; the renderer at the id stays installed for
        // the next put.
        if (priceDataMap.remove(seriesId) != null || plot.getDataset(seriesId) != null) {
            plot.setDataset(seriesId, null);
        }
        seriesLabels.remove(seriesId);
        layoutLabels();
    }

    /**
     * Secondary curves are blue, the primary curve bright red, and every other primary curve
     * black.
     */
    private static Paint paintOf(XYDataset dataset, int seriesId) {
        if (seriesId >= SECONDARY_OFFSET) {
            return RiskNavConstants.blueColor;
        }
        return seriesId == PRIMARY_SERIES ? RiskNavConstants.brightRedColor : RiskNavConstants.blackColor;
    }

    private static Paint extraPaint(int series) {
        switch (series) {
        case PriceDataSet.VOLCOORD_SERIES:
            return RiskNavConstants.brightRedColor;
        case PriceDataSet.PVU_SERIES:
            return RiskNavConstants.violetColor;
        case PriceDataSet.PVD_SERIES:
            return RiskNavConstants.darkGreenColor;
        default:
            return RiskNavConstants.blackColor;
        }
    }

    /** Marks a series as waiting for new data; an invalid connection shows the chart as loading. */
    public void markDirty(int seriesId, boolean connValid) {
        dirtySeries.add(seriesId);
        // When disconnected, the overlay is always updated, which turns loading off and shows the
        // no-connection note. When connected, it waits only if the chart is empty or draws this
        // id: with ids 0 and 2 drawn, markDirty(3, true) leaves the overlay as it is.
        if (!connValid || priceDataMap.isEmpty() || priceDataMap.containsKey(seriesId)) // a chart that draws curves waits only on the series it draws
            overlay.setLoading(connValid);
        if (!connValid) {
            overlay.showInfoLabel(true, Messages.get("PlotInfo.NoConnection"));
        } else {
            overlay.showInfoLabel(false, null);
        }
    }

    /** Keeps a plotted set, whose status is shown per expiry. */
    public void addPriceSet(TheoreticalPriceSet priceSet) {
        if (priceSet == null) {
            return;
        }
        // Kept for the per-expiry status; the overlay stops loading because data has arrived.
        plottedSets.add(priceSet);
        overlay.setLoading(false);
    }

    /** Removes the close price sets of all expiries. */
    public void clear() {
        // Clears only the close price sets and alerts; the series datasets stay plotted.
        priceSets.clear();
        plottedSets.clear();
        alerts.clearAll();
    }

    /** Shows the close price set of an expiry group. */
    public void updatePrices(ExpirySelector group, TheoreticalPriceSet priceSet) {
        priceSets.putPriceSet(group, priceSet);
        // A null set shows status OK for its expiry group.
        alerts.setObjectStatus(priceSet == null ? TpsStatus.OK : TpsAlertTracker.statusOfSet(priceSet), group);
        overlay.setLoading(false);
    }

    /** Places a label at the right end of each labelled series, lowest first, none overlapping. */
    private void layoutLabels() {
        // Annotations are removed without notifying, so the whole layout ends with the single
        // chart change at the end.
        for (XYTextAnnotation a : annotations) {
            plot.removeAnnotation(a, false);
        }
        annotations.clear();
        Range domain = domainAxis.getRange();
        // Labels sit 2% of the visible width in from the right: for a domain of 90 to 110, x is
        // 110 - 20 x 0.02 = 109.6.
        double x = domain.getUpperBound() - domain.getLength() * 0.02;
        for (Map.Entry<Integer, PriceDataSet> e : priceDataMap.entrySet()) {
            // The text comes from the labels callback per id, not from seriesLabels; an id without
            // text gets no label.
            String text = labels.getLabel(e.getKey().intValue());
            if (text == null || text.isEmpty()) {
                continue;
            }
            // The label's height is the main curve's value at x; a curve with no value there gets
            // no label.
            Number y = e.getValue().getValueAt(PriceDataSet.PRIMARY_SERIES, x);
            if (y == null || Double.isNaN(y.doubleValue())) {
                continue;
            }
            ClippedTextAnnotation a = new ClippedTextAnnotation(text, x, y.doubleValue());
            a.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
            annotations.add(a);
        }
        Collections.sort(annotations, new AnnotationYComparator(this));
        // Labels closer than 4% of the visible range are pushed up. With a range of 0 to 50 the
        // gap is 2, so labels at 10, 11 and 11.5 become 10, 12 and 14.
        double gap = rangeAxis.getRange().getLength() * 0.04;
        for (int i = 1; i < annotations.size(); i++) {
            XYTextAnnotation below = annotations.get(i - 1);
            XYTextAnnotation a = annotations.get(i);
            if (a.getY() - below.getY() < gap) {
                a.setY(below.getY() + gap);
            }
        }
        // The list is filled even when labels are hidden; the removal at the top copes with
        // annotations that were never added.
        if (!isLabelHidden()) {
            for (XYTextAnnotation a : annotations) {
                plot.addAnnotation(a, false);
            }
        }
        chart.fireChartChanged();
    }

    // Axes

    /** The range of all plotted values, or null when nothing is plotted. */
    public Range getDataRange() {
        return plot.getDataRange(rangeAxis);
    }

    public void restoreAutoRangeBounds() {
        domainAxis.setAutoRange(true);
        rangeAxis.setAutoRange(true);
    }

    /** Shows the values between the given bounds; bounds that give no range leave the axis as it is. */
    public void setBounds(double lower, double upper) {
        // An empty or inverted range is ignored, as is the range already shown, so no axis change
        // and no label layout are triggered. For example, bounds of 5 and 5 do nothing.
        if (lower < upper && !rangeAxis.getRange().equals(new Range(lower, upper))) {
            rangeAxis.setRange(lower, upper);
        }
    }

    public LabeledNumberAxis getTickAxis() {
        return domainAxis;
    }

    public AxisPanel getAxisPanel() {
        return axisPanel;
    }

    public void setLabel(String label) {
        this.label = label;
        applyDomainLabel();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        applyDomainLabel();
    }

    private void applyDomainLabel() {
        // With unit "%" and label "Move" the axis reads "Move (%)"; an empty unit leaves only the
        // label.
        domainAxis.setLabel(unit == null || unit.isEmpty() ? label : label + " (" + unit + ")");
    }

    public void setAxisTitle(String title) {
        axisTitle = title;
        applyRangeLabel();
    }

    public void setAxisCurrency(String currency) {
        axisCurrency = currency;
        applyRangeLabel();
    }

    private void applyRangeLabel() {
        rangeAxis.setLabel(axisCurrency == null || axisCurrency.isEmpty() ? axisTitle : axisTitle + " (" + axisCurrency + ")");
    }

    /** Domain of the x axis: prices, or percent changes of the reference price. */
    public UnderDomainType getUnderDomainType() {
        return GuardFlags.getDomainOf(owner);
    }

    void updateDomain() {
        // The markers move first. The close price sets are cleared because their x values belong
        // to the previous domain, and the axes return to automatic ranges.
        placeMarkers();
        priceSets.clear();
        restoreAutoRangeBounds();
    }

    /** Places the reference marker and the slicer markers for the domain shown and its base value. */
    private void placeMarkers() {
        plot.removeDomainMarker(referenceMarker);
        // In the percentage domain the reference sits at a move of 0; in the price domain it sits
        // at the primary base, and it is left off while that is NaN.
        double base = getUnderDomainType() == UnderDomainType.AbsolutePrice ? primaryBaseValue : 0.0;
        if (!Double.isNaN(base)) {
            referenceMarker.setValue(base);
            plot.addDomainMarker(referenceMarker);
        }
        // Markers added without a layer go to the foreground, where the slicer markers are, so
        // they are refreshed for the new base and domain here.
        for (Object marker : plot.getDomainMarkers(Layer.FOREGROUND)) {
            if (marker instanceof SlicerMarker) ((SlicerMarker) marker).refresh();
        }
    }

    public double getPrimaryBaseValue() {
        return primaryBaseValue;
    }

    public double getSecondaryBaseValue() {
        // With no secondary set yet, secondary moves are measured from the primary base.
        return Double.isNaN(secondaryBaseValue) ? primaryBaseValue : secondaryBaseValue;
    }

    public boolean isLabelHidden() {
        return GuardFlags.isLabelHidden(owner);
    }

    /** Shows or hides the scenario labels. */
    void refreshLabels() {
        layoutLabels();
    }

    // State

    public LoadingOverlay getLoadingOverlay() {
        return overlay;
    }

    public boolean isAggregationLocked() {
        return aggregationLocked;
    }

    public void setAggregationLocked(boolean locked) {
        aggregationLocked = locked;
    }

    /** The chart entity under the mouse, or null. */
    public ChartEntity getEntityUnderMouse() {
        if (mousePoint == null || chartPanel.getChartRenderingInfo() == null) {
            return null;
        }
        EntityCollection entities = chartPanel.getChartRenderingInfo().getEntityCollection();
        if (entities == null) {
            return null;
        }
        // Entity bounds are in chart coordinates, so the panel point loses the insets and is
        // divided by the drawing scale.
        Point2DHolder p = new Point2DHolder(chartPanel, mousePoint);
        return entities.getEntity(p.x, p.y);
    }

    /** The x value under the mouse, or NaN outside the data area. */
    public double getMouseValue() {
        if (mousePoint == null) {
            return Double.NaN;
        }
        Rectangle2D area = chartPanel.getScreenDataArea();
        if (area == null || !area.contains(mousePoint)) {
            return Double.NaN;
        }
        // The pixel is mapped through the domain axis within the data area, giving a price or a
        // percent move as the domain stands.
        return domainAxis.java2DToValue(mousePoint.getX(), area, plot.getDomainAxisEdge());
    }

    /** Marks all series dirty and draws again. */
    void refresh() {
        chart.fireChartChanged();
    }

    /** The series shown changed with the flags: each dataset is read again. */
    void refreshSeries() {
        for (PriceDataSet dataset : priceDataMap.values()) {
            // Each dataset re-reads its data under the current flags; labels are laid out again
            // because the curves' values at the right edge may change.
            dataset.notifyChanged();
        }
        layoutLabels();
    }

    /** Removes all series and labels. */
    void reset() {
        // Only the series ids 0 to 13 are removed; the price sets are emptied by clear, and the
        // scenario dataset is left as it is.
        for (int id = 0; id < SERIES_COUNT; id++) {
            removeSeries(id);
        }
        clear();
        dirtySeries.clear();
        overlay.setLoading(false);
        restoreAutoRangeBounds();
    }

    void close() {
        // Stops the overlay's timer.
        overlay.stopTimer();
    }

    /** Mouse position in the chart, converted for the entity look-up. */
    private static final class Point2DHolder {
        final double x;
        final double y;

        Point2DHolder(ChartPanel panel, Point p) {
            java.awt.Insets insets = panel.getInsets();
            // Example: a mouse x of 210 with a left inset of 10 and a scale of 2 is chart x 100.
            x = (p.getX() - insets.left) / panel.getScaleX();
            y = (p.getY() - insets.top) / panel.getScaleY();
        }
    }

    /** Tracks the mouse and opens the context menu on the popup trigger. */
    private static final class PopupTrigger extends MouseAdapter {
        private final ChartView view;

        PopupTrigger(ChartView view) {
            this.view = view;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            view.mousePoint = e.getPoint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            view.mousePoint = e.getPoint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The point is stored before show so that the entity look-up reads the pressed
            // position.
            view.mousePoint = e.getPoint();
            show(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Some platforms raise the popup trigger on press and others on release, so both are
            // checked.
            show(e);
        }

        private void show(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // The entity is recorded before the menu opens, so the menu can be built for what
                // was clicked.
                view.menuTarget = view.getEntityUnderMouse();
                view.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /** The chart's context menu items, built for the entity the click hit. */
    static final class ChartMenu {
        private final ChartView view;
        private final List<JComponent> items = new ArrayList<>();

        ChartMenu(ChartView view) {
            this.view = view;
        }

        void update(ChartEntity target) {
            // The items are rebuilt on each update, so the check marks always reflect the current
            // flags.
            items.clear();
            javax.swing.JCheckBoxMenuItem labelsItem = new javax.swing.JCheckBoxMenuItem(Messages.localize("ShowLabels"), !view.isLabelHidden());
            // Toggling this item goes to the labels callback, not to this view, which reads the
            // state back through isLabelHidden.
            labelsItem.addActionListener(e -> view.labels.setLabelsVisible(labelsItem.isSelected()));
            items.add(labelsItem);
            // The curves of the legend, each on the flag its series is drawn by (PriceDataSet)
            RiskFlags flags = GuardFlags.getRiskFlags(view.owner);
            addCurveItem(PlotLegendPanel.realLegendKey, flags.isRealVisible(), flags::setStockFlag);
            addCurveItem(PlotLegendPanel.clsVolCoordLegendKey, flags.isClsVolCoordVisible(), flags::setAwayFlag);
            // In what-if mode only the real and close vol-coordinated curves can be toggled.
            if (!GuardFlags.isWhatIf(view.owner)) {
                addCurveItem(PlotLegendPanel.volUpLegendKey, flags.isVolUpVisible(), flags::setBondFlag);
                addCurveItem(PlotLegendPanel.volDownLegendKey, flags.isVolDownVisible(), flags::setFundFlag);
                addCurveItem(PlotLegendPanel.oneDayBeforeKey, flags.isOneDayBeforeVisible(), flags::setIraFlag);
            }
            if (target != null && target.getToolTipText() != null) {
                JMenuItem info = new JMenuItem(target.getToolTipText());
                info.setEnabled(false);
                // The hit entity's tooltip, if any, heads the menu as a disabled line.
                items.add(0, info);
            }
        }

        private void addCurveItem(String name, boolean shown, java.util.function.Consumer<Boolean> flag) {
            javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem(name, shown);
            item.addActionListener(e -> {
                // The flag is set first, and then the owner applies all curve flags at once.
                flag.accept(item.isSelected());
                GuardFlags.applyCurveFlags(view.owner);
            });
            items.add(item);
        }

        List<JComponent> getMenuItems() {
            return items;
        }
    }

    /** The comment under the chart (the note on vol-coordinated scenarios). */
    public static final class AxisPanel extends JPanel {
        private final CenteredTextPane comment = new CenteredTextPane("");

        AxisPanel() {
            super(new BorderLayout());
            add(comment, BorderLayout.CENTER);
            setVisible(false);
        }

        public void setCommentText(boolean visible, String text) {
            // Text beginning with "<html" is shown as HTML and all other text as plain text.
            comment.setContentType(text != null && text.startsWith("<html") ? "text/html" : "text/plain");
            comment.setText(text == null ? "" : text);
            // The panel is hidden when asked to be, and also whenever the text is null.
            setVisible(visible && text != null);
            revalidate();
        }
    }
}
