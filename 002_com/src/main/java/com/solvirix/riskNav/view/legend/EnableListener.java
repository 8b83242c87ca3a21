/*
 * An action listener that activates the plot of its PlotControls, looking the plot up again on
 * each event.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableListener implements ActionListener {

    final PlotControls controls;

    EnableListener(PlotControls controls) {
        this.controls = controls;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PlotControls.getPlot(this.controls).setActive(true);
    }

}
