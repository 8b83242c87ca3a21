// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): moves a plot's crosshairs to the mouse. Not the host's code.
package com.ib.chart.axis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;

public class CrosshairUpdater implements ChartMouseListener {
    private final boolean domain, range;

    public CrosshairUpdater(boolean domain, boolean range) {
        this.domain = domain;
        this.range = range;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
        if (!(event.getChart().getPlot() instanceof XYPlot) || !(event.getTrigger().getSource() instanceof ChartPanel)) return;
        ChartPanel panel = (ChartPanel) event.getTrigger().getSource();
        XYPlot plot = (XYPlot) event.getChart().getPlot();
        Rectangle2D area = panel.getScreenDataArea();
        if (area == null || area.isEmpty()) return;
        Point2D p = event.getTrigger().getPoint();
        if (domain) plot.setDomainCrosshairValue(plot.getDomainAxis().java2DToValue(p.getX(), area, plot.getDomainAxisEdge()));
        if (range) plot.setRangeCrosshairValue(plot.getRangeAxis().java2DToValue(p.getY(), area, plot.getRangeAxisEdge()));
    }
}
