// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): writes, at the domain crosshair, the value of each series of a plot. Not the host's code.
package com.ib.chart.plot;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

public class XYPlotDataHighlighter {
    private final XYPlot plot;
    private boolean highlightData = true;
    private boolean highlightCursor = true;
    private boolean filterIdenticalLabels;

    public XYPlotDataHighlighter(XYPlot plot) {
        this.plot = plot;
    }

    public void setHighlightData(boolean on) {
        this.highlightData = on;
    }

    public void setHighlightCursor(boolean on) {
        this.highlightCursor = on;
    }

    public void setFilterIdenticalHiglightLabels(boolean on) {
        this.filterIdenticalLabels = on;
    }

    /** Text after a series' value; empty by default. */
    protected String getSeriesSuffix(XYDataset dataset, int series) {
        return "";
    }

    /** Draws the label of the item nearest the crosshair in each visible series. */
    public void draw(Graphics2D g2, Rectangle2D dataArea) {
        if (!highlightData || !highlightCursor || !plot.isDomainCrosshairVisible()) return;
        double x = plot.getDomainCrosshairValue();
        Set<String> seen = new HashSet<>();
        int line = 0;
        for (int d = 0; d < plot.getDatasetCount(); d++) {
            XYDataset ds = plot.getDataset(d);
            XYItemRenderer r = plot.getRendererForDataset(ds);
            if (ds == null || r == null) continue;
            for (int s = 0; s < ds.getSeriesCount(); s++) {
                int best = -1;
                double dist = Double.MAX_VALUE;
                for (int i = 0; i < ds.getItemCount(s); i++) {
                    double dx = Math.abs(ds.getXValue(s, i) - x);
                    if (dx < dist) {
                        dist = dx;
                        best = i;
                    }
                }
                if (best < 0 || Double.isNaN(ds.getYValue(s, best))) continue;
                String label = String.format("%,.2f %s", ds.getYValue(s, best), getSeriesSuffix(ds, s)).trim();
                if (filterIdenticalLabels && !seen.add(label)) continue;
                Paint p = r.getSeriesPaint(s);
                if (p != null) g2.setPaint(p);
                int lh = g2.getFontMetrics().getHeight();
                double px = plot.getDomainAxis().valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
                g2.drawString(label, (float) px + 4, (float) (dataArea.getMinY() + lh * ++line));
            }
        }
    }
}
