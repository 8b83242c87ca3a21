/*
 * Forwards any action it receives to AggregationDialogContent.invokeApply for its owner; the event
 * details are not used.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerSecondActionListener implements ActionListener {
    final AggregationDialogContent owner;

    OwnerSecondActionListener(AggregationDialogContent owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AggregationDialogContent.invokeApply(this.owner);
    }
}
