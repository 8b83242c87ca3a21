package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerSecondActionListener implements ActionListener {
    final AggregationDialog owner;

    OwnerSecondActionListener(AggregationDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Relays the button action to the dialog's apply handling.
        AggregationDialog.invokeApply(this.owner);
    }
}
