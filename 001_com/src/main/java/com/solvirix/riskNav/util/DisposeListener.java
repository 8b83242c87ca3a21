/*
 * Closes the given AddContractDialog by disposing it whenever the action this listener is
 * registered on fires.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeListener implements ActionListener {
    final AddContractDialog dialog;

    DisposeListener(AddContractDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.dispose();
    }
}
