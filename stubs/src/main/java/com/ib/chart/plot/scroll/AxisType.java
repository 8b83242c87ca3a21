// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): the two axes of an XY plot. Not the host's code.
package com.ib.chart.plot.scroll;

public enum AxisType {
    DOMAIN, RANGE
}
