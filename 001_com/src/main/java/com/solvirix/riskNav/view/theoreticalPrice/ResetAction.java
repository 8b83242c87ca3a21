package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Update button: disables itself until the next change and refreshes the charts. */
class ResetAction implements ActionListener {
    final ScanPlotsPanel view;

    ResetAction(ScanPlotsPanel view) {
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        view.setUpdateEnabled(false);
        view.refreshCharts();
    }
}
