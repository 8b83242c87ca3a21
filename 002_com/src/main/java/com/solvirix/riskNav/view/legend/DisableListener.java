/*
 * An action listener that deactivates the plot of its PlotControls, looking the plot up again on
 * each event.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableListener implements ActionListener {

    final PlotControls controls;

    DisableListener(PlotControls controls) {
        this.controls = controls;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PlotControls.getPlot(this.controls).setActive(false);
    }

}
