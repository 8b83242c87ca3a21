/*
 * An action listener that reloads the plot of its PlotControls, looking the plot up again on each
 * event.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

    final PlotControls controls;

    RefreshListener(PlotControls controls) {
        this.controls = controls;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PlotControls.getPlot(this.controls).reload();
    }

}
