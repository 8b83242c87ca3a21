/*
 * Action listener that asks the GuardFlags owner of its XAxisLabelPanel to refresh, whatever the
 * event.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshAction implements ActionListener {
    final XAxisLabelPanel owner;

    RefreshAction(XAxisLabelPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        XAxisLabelPanel.getOwner(this.owner).refresh();
    }
}
