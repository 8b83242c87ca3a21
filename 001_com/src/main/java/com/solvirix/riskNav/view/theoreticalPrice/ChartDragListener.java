package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Marks the chart as dragged when the user drags the mouse. */
class ChartDragListener extends MouseMotionAdapter {
    final GuardFlags chart;

    ChartDragListener(GuardFlags chart) {
        this.chart = chart;
    }

    @Override public void mouseDragged(MouseEvent e) {
        // Set on every drag event; this listener never clears it.
        GuardFlags.setDragActive(chart, true);
    }
}
