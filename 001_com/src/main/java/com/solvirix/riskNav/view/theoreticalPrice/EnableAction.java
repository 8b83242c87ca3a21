/*
 * Action listener that turns the vol-coord note on on the GuardFlags owner reached through its
 * XAxisLabelPanel, whatever the event.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableAction implements ActionListener {
    final XAxisLabelPanel owner;

    EnableAction(XAxisLabelPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        XAxisLabelPanel.getOwner(this.owner).setVolCoordNote(true);
    }
}
