package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.solvirix.riskNav.RiskNavWindow;

/** The Update button: the check-risk window checks the order's risk again, another window refreshes the charts. */
class ResetAction implements ActionListener {
    final ScanPlotsPanel view;

    ResetAction(ScanPlotsPanel view) {
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only a RiskNavWindow re-checks the order's risk; any other host window only refreshes
        // this panel's charts.
        if (view.getApp() instanceof RiskNavWindow) {
            RiskNavWindow.update((RiskNavWindow) view.getApp());
        } else {
            view.refreshCharts();
        }
    }
}
