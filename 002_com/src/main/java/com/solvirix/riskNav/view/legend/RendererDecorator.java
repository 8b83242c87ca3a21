/*
 * Passes each overridden rendering call straight to the wrapped renderer, so the plot draws items,
 * sizes its axes, builds legend entries and looks up paints, strokes, shapes and tooltips as that
 * renderer would. Only setPlot also acts on this object.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * An item renderer that draws through another one; subclasses add to the drawing (markers,
 * entities) while the items, their paints and legend items stay those of the decorated renderer.
 */
public class RendererDecorator extends AbstractXYItemRenderer {

    /**
     * Must not be null, since every forwarded call dereferences it.
     */
    private final AbstractXYItemRenderer decorated;

    public RendererDecorator(AbstractXYItemRenderer decorated) {
        this.decorated = decorated;
    }

    public AbstractXYItemRenderer getDecorated() {
        return this.decorated;
    }

    @Override
    public void setPlot(XYPlot plot) {
        super.setPlot(plot);
        // The plot is set on both renderers, so inherited methods of the decorator and the
        // forwarded calls see the same plot.
        this.decorated.setPlot(plot);
    }

    @Override
    public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {
        // The state comes from the wrapped renderer and the plot hands it back through drawItem,
        // which passes it on unchanged, so its type matches what that renderer expects.
        return this.decorated.initialise(g2, dataArea, plot, data, info);
    }

    @Override
    public int getPassCount() {
        // The plot repeats drawItem once per pass, so a renderer that draws in several passes
        // keeps all of them.
        return this.decorated.getPassCount();
    }

    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
            ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
        this.decorated.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
    }

    @Override
    public LegendItem getLegendItem(int datasetIndex, int series) {
        return this.decorated.getLegendItem(datasetIndex, series);
    }

    @Override
    public Range findDomainBounds(XYDataset dataset) {
        // Axis auto-ranging uses the wrapped renderer's bounds.
        return this.decorated.findDomainBounds(dataset);
    }

    @Override
    public Range findRangeBounds(XYDataset dataset) {
        return this.decorated.findRangeBounds(dataset);
    }

    @Override
    public Paint getItemPaint(int row, int column) {
        // Paint, stroke and shape settings made on the decorator itself are not read here.
        return this.decorated.getItemPaint(row, column);
    }

    @Override
    public Stroke getItemStroke(int row, int column) {
        return this.decorated.getItemStroke(row, column);
    }

    @Override
    public Shape getItemShape(int row, int column) {
        return this.decorated.getItemShape(row, column);
    }

    @Override
    public XYToolTipGenerator getToolTipGenerator(int series, int item) {
        return this.decorated.getToolTipGenerator(series, item);
    }
}
