// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): the chart panel of a scrollable plot. Not the host's code.
package com.ib.chart.plot.scroll;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ScrollableChartPanel extends ChartPanel {
    private static final long serialVersionUID = 1L;

    public ScrollableChartPanel(JFreeChart chart) {
        super(chart);
        setMouseWheelEnabled(true);
    }
}
