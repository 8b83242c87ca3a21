/*
 * Turns any action event into a programmatic click on the MarginSensPanel's refresh button, so the
 * normal refresh path runs.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonClickListener implements ActionListener {

    final MarginSensPanel controller;

    private ButtonClickListener(MarginSensPanel controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.getRefreshButton().getButton().doClick(0);
    }
}
