/*
 * Forwards the action it is registered on to the owner's OK handling through
 * AggregationDialogContent.invokeOk; the event itself is not used.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener {
    final AggregationDialogContent owner;

    OwnerActionListener(AggregationDialogContent owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AggregationDialogContent.invokeOk(this.owner);
    }
}
