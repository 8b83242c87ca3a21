// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a dataset telling the domain range a user may scroll over. Not the host's code.
package com.ib.chart.data;

import org.jfree.data.Range;

public interface ScrollableDomainInfo {
    Range getScrollableDomainBounds();
}
