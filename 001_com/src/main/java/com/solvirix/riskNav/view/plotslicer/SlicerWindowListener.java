/*
 * Calls refresh on the slicer dialog each time its window is activated, so texts, fonts and sizes
 * are reapplied.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SlicerWindowListener extends WindowAdapter {
    final SlicerDialog outer;

    SlicerWindowListener(SlicerDialog outer) {
        this.outer = outer;
    }

    @Override
    public void windowActivated(WindowEvent event) {
        outer.refresh();
    }
}
