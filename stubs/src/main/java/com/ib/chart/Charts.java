// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): chart helpers. Not the host's code.
package com.ib.chart;

import org.jfree.chart.ChartPanel;

public final class Charts {

    private Charts() {
    }

    /** Makes the panel draw the chart at its real size instead of scaling a drawing of a fixed size. */
    public static void turnOffScaling(ChartPanel panel) {
        panel.setMinimumDrawWidth(0);
        panel.setMinimumDrawHeight(0);
        panel.setMaximumDrawWidth(Integer.MAX_VALUE);
        panel.setMaximumDrawHeight(Integer.MAX_VALUE);
    }
}
