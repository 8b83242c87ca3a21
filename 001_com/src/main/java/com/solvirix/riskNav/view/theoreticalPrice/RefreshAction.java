package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes the panel's owner plot.
 */
class RefreshAction implements ActionListener {
    final XAxisLabelPanel owner;

    RefreshAction(XAxisLabelPanel owner2) {
        this.owner = owner2;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        XAxisLabelPanel.getOwner(this.owner).refresh();
    }
}
