/*
 * Forwards any action it receives to AggregationDialogContent.invokeCancel for its owner, without
 * looking at the event.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerThirdActionListener implements ActionListener {
    final AggregationDialogContent owner;

    OwnerThirdActionListener(AggregationDialogContent owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AggregationDialogContent.invokeCancel(this.owner);
    }
}
