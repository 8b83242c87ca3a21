package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerThirdActionListener implements ActionListener {
    final AggregationDialog owner;

    OwnerThirdActionListener(AggregationDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Relays the button action to the dialog's cancel handling.
        AggregationDialog.invokeCancel(this.owner);
    }
}
