// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): the chart panel of a scrollable plot; the mouse over a selectable domain marker shows the marker's tool tip. Not the host's code.
package com.ib.chart.plot.scroll;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;

import com.ib.chart.renderer.SelectableValueMarker;

public class ScrollableChartPanel extends ChartPanel {
    private static final long serialVersionUID = 1L;

    public ScrollableChartPanel(JFreeChart chart) {
        super(chart);
        setMouseWheelEnabled(true);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        Rectangle2D area = getScreenDataArea();
        if (getChart().getPlot() instanceof XYPlot && area != null && !area.isEmpty()) {
            XYPlot plot = (XYPlot) getChart().getPlot();
            for (Layer layer : new Layer[] { Layer.FOREGROUND, Layer.BACKGROUND }) {
                for (Object o : plot.getDomainMarkers(layer) == null ? java.util.Collections.emptyList() : plot.getDomainMarkers(layer)) {
                    if (!(o instanceof SelectableValueMarker) || ((SelectableValueMarker) o).getToolTip() == null) continue;
                    double x = plot.getDomainAxis().valueToJava2D(((SelectableValueMarker) o).getValue(), area, plot.getDomainAxisEdge());
                    if (Math.abs(x - e.getX()) <= 3) return ((SelectableValueMarker) o).getToolTip();
                }
            }
        }
        return super.getToolTipText(e);
    }
}
