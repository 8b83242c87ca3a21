/*
 * Starts a search in the given AddContractDialog through its static doSearch helper whenever the
 * registered action fires.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReleaseListener implements ActionListener {
    final AddContractDialog dialog;

    ReleaseListener(AddContractDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AddContractDialog.doSearch(this.dialog);
    }
}
