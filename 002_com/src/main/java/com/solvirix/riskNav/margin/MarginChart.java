/*
 * Draws the margin chart's series as lines and shapes and, when the kind has the area bit set,
 * fills a translucent band between each segment and zero. drawItem saves the dataset it is
 * drawing. JFreeChart calls getItemPaint and getItemShape without a dataset, so they use that
 * saved dataset to find the series' ScenarioKey in a MarginDataset. A series without a key keeps
 * the inherited paint and shape. The three helper renderers are built lazily around this chart and
 * take fixed shapes from the same standard shape array.
 */
package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.riskNav.view.color.ChartColors;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Renderer of the margin notes chart: each series is one scenario of the class group, drawn in the
 * colour of its scenario group and with the shape of its place in that group. An area kind also
 * fills the space between the series and zero. The main chart hands out the renderers of the
 * price, volatility and overlay datasets and the scenario colours of the markers.
 */
public class MarginChart extends XYLineAndShapeRenderer {
    /** Drawn instead of a selection shape. */
    static final Shape EMPTY_SHAPE = new Rectangle2D.Double();
    /**
     * Bitmask tested against kind. For example, kind 9 gives 9 & 8 = 8, so the area is filled,
     * while kind 1 gives 0, so it is not.
     */
    private static final int AREA_FLAG = 8;
    /**
     * JFreeChart's standard series shapes. The helper renderers take indexes 0 to 5, and getShape
     * wraps any index modulo the array length.
     */
    private static final Shape[] SHAPES = DefaultDrawingSupplier.createStandardSeriesShapes();
    private static final Paint[] PAINTS = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE;

    private final int kind;
    private final MarginModel model;
    /**
     * Set on every drawItem call and read by seriesInfo. Before the first draw it is null, so
     * every series uses the inherited paint and shape.
     */
    private transient XYDataset drawnDataset;
    private XYLineAndShapeRenderer lineRenderer;
    private XYLineAndShapeRenderer areaRenderer;
    private XYLineAndShapeRenderer markerRenderer;

    /**
     * Shows both lines and shapes.
     */
    public MarginChart(int kind, MarginModel model, AxisLinker axisLinker) {
        this(kind, model, axisLinker, true, true);
    }

    public MarginChart(int kind, MarginModel model, AxisLinker axisLinker, boolean lines, boolean shapes) {
        super(lines, shapes);
        this.kind = kind;
        this.model = model;
        // The axis linker becomes the base tooltip generator, so it must be an XYToolTipGenerator.
        setBaseToolTipGenerator(axisLinker);
    }

    /** The settings the chart is drawn with. */
    static MarginModel getState(MarginChart chart) {
        return chart.model;
    }

    /** Colour of a scenario group: its place among the groups of its class group. */
    public Color getScenarioColor(ScenarioGroup group) {
        // A group without a class group, or not found in it (indexOf gives -1), takes index 0. The
        // third group of its class group takes index 2.
        int index = group.getClassGroup() == null ? 0 : Math.max(0, group.getClassGroup().getGroups().indexOf(group));
        Color color = ChartColors.getSeriesColor(index);
        // When ChartColors has no colour, JFreeChart's default paint sequence is used, wrapping by
        // its length so any index maps to an entry.
        return color != null ? color : (Color) PAINTS[index % PAINTS.length];
    }

    /** Shape of a scenario: its place among the scenarios of its group. */
    public Shape getShape(ScenarioKey key) {
        // An unknown scenario is clamped to 0. With n shapes, the scenario at place n+2 gets shape
        // 2.
        int index = Math.max(0, key.getScenarioGroup().getScenarios().indexOf(key.getScenario()));
        return SHAPES[index % SHAPES.length];
    }

    /** Renderer of the price dataset: its four fixed series (base, coordinated, vol up, vol down) have their own shapes. */
    public XYLineAndShapeRenderer getLineRenderer() {
        // Built on the first call, and the same instance is returned afterwards. The other two
        // getters follow the same pattern.
        if (lineRenderer == null)
            lineRenderer = new MarginSeriesShapeRenderer(this, SHAPES[0], SHAPES[1], SHAPES[2], SHAPES[3]);
        return lineRenderer;
    }

    /** Renderer of the volatility dataset. */
    public XYLineAndShapeRenderer getAreaRenderer() {
        if (areaRenderer == null)
            areaRenderer = new MarginSingleShapeRenderer(this, SHAPES[4]);
        return areaRenderer;
    }

    /** Renderer of the overlay dataset. */
    public XYLineAndShapeRenderer getMarkerRenderer() {
        if (markerRenderer == null)
            markerRenderer = new MarginSingleShapeRenderer(this, SHAPES[5]);
        return markerRenderer;
    }

    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
            XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
            CrosshairState crosshairState, int pass) {
        // Must be stored before super.drawItem, because the superclass asks getItemPaint and
        // getItemShape, which read this field.
        drawnDataset = dataset;
        // Filled only on pass 0, before the superclass draws the item, so the band lies under the
        // line and the shapes. Item 0 is skipped because a band needs the previous point.
        if ((kind & AREA_FLAG) != 0 && pass == 0 && item > 0 && getItemVisible(series, item))
            fillArea(g2, dataArea, plot, domainAxis, rangeAxis, dataset, series, item);
        super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
    }

    /** Fills the band between the segment ending at the item and zero. */
    private void fillArea(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,
            XYDataset dataset, int series, int item) {
        double x0 = dataset.getXValue(series, item - 1), y0 = dataset.getYValue(series, item - 1);
        double x1 = dataset.getXValue(series, item), y1 = dataset.getYValue(series, item);
        // A NaN at either end leaves that segment without a band, so gaps in the data stay
        // unfilled.
        if (Double.isNaN(x0) || Double.isNaN(y0) || Double.isNaN(x1) || Double.isNaN(y1))
            return;
        RectangleEdge xEdge = plot.getDomainAxisEdge(), yEdge = plot.getRangeAxisEdge();
        float tx0 = (float) domainAxis.valueToJava2D(x0, dataArea, xEdge);
        float tx1 = (float) domainAxis.valueToJava2D(x1, dataArea, xEdge);
        float ty0 = (float) rangeAxis.valueToJava2D(y0, dataArea, yEdge);
        float ty1 = (float) rangeAxis.valueToJava2D(y1, dataArea, yEdge);
        // Screen position of value 0. With points (1,5) and (2,3), the path runs (1,0), (1,5),
        // (2,3), (2,0) in screen space. For negative values the band lies above the zero line.
        float tz = (float) rangeAxis.valueToJava2D(0.0, dataArea, yEdge);
        GeneralPath area = new GeneralPath();
        area.moveTo(tx0, tz);
        area.lineTo(tx0, ty0);
        area.lineTo(tx1, ty1);
        area.lineTo(tx1, tz);
        area.closePath();
        // The composite is saved and put back so the 30% alpha does not carry over to the lines
        // and shapes drawn next.
        Composite old = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
        g2.setPaint(getItemPaint(series, item));
        g2.fill(area);
        g2.setComposite(old);
    }

    /** A scenario series takes its group's colour. */
    @Override
    public Paint getItemPaint(int series, int item) {
        // Scenario series ignore the item index, so every item of the series gets one colour.
        ScenarioKey key = seriesInfo(series);
        return key == null ? super.getItemPaint(series, item) : getScenarioColor(key.getScenarioGroup());
    }

    /** A scenario series takes its scenario's shape. */
    @Override
    public Shape getItemShape(int series, int item) {
        ScenarioKey key = seriesInfo(series);
        return key == null ? super.getItemShape(series, item) : getShape(key);
    }

    private ScenarioKey seriesInfo(int series) {
        XYDataset dataset = drawnDataset;
        // Returns null for a dataset that is not a MarginDataset, and for a series index past the
        // dataset's count.
        if (!(dataset instanceof MarginDataset) || series >= dataset.getSeriesCount())
            return null;
        return ((MarginDataset) dataset).getSeriesInfo(series);
    }
}
