// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): an annotation writing a series' label beside its first (or each) point, in the series' colour. Not the host's code.
package com.ib.chart.renderer;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.annotations.AbstractXYAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

public class XYSeriesLabel extends AbstractXYAnnotation {
    private static final long serialVersionUID = 1L;
    private final transient XYDataset dataset;
    private final int series;
    private final boolean firstOnly;
    private final transient XYSeriesLabelGenerator generator;
    private final transient XYItemRenderer renderer;

    public XYSeriesLabel(XYDataset dataset, int series, boolean firstOnly, XYSeriesLabelGenerator generator, XYItemRenderer renderer) {
        this.dataset = dataset;
        this.series = series;
        this.firstOnly = firstOnly;
        this.generator = generator;
        this.renderer = renderer;
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex,
            PlotRenderingInfo info) {
        if (dataset == null || series >= dataset.getSeriesCount()) return;
        String text = generator.generateLabel(dataset, series);
        if (text == null || text.isEmpty()) return;
        Paint p = renderer == null ? null : renderer.getSeriesPaint(series);
        if (p != null) g2.setPaint(p);
        for (int i = 0; i < dataset.getItemCount(series); i++) {
            double x = dataset.getXValue(series, i), y = dataset.getYValue(series, i);
            if (Double.isNaN(x) || Double.isNaN(y)) continue;
            float px = (float) domainAxis.valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
            float py = (float) rangeAxis.valueToJava2D(y, dataArea, plot.getRangeAxisEdge());
            g2.drawString(text.replaceAll("<[^>]*>", ""), px + 3, py - 3);
            if (firstOnly) break;
        }
    }
}
