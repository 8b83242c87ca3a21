/*
 * Listens for JFreeChart axis changes and asks the container returned by
 * PriceScanChart.getContainer for its owner to update its ranges.
 */
package com.solvirix.riskNav.view.legend;

import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;

class AxisChangeHandler implements AxisChangeListener {
    final PriceScanChart owner;

    AxisChangeHandler(PriceScanChart owner) {
        this.owner = owner;
    }

    public void axisChanged(AxisChangeEvent event) {
        PriceScanChart.getContainer(this.owner).updateRanges();
    }
}
