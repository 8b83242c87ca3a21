/*
 * Action listener that hides the vol-coord note on the GuardFlags owner of its XAxisLabelPanel,
 * ignoring the event's details.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideAction implements ActionListener {
    final XAxisLabelPanel owner;

    HideAction(XAxisLabelPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        XAxisLabelPanel.getOwner(this.owner).setVolCoordNote(false);
    }
}
