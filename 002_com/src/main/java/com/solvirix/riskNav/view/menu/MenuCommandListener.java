/*
 * Action listener that hands each event to its owning ReportMenu2's executeCommand and ignores the
 * event's details.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuCommandListener implements ActionListener {

    final ReportMenu2 owner;

    MenuCommandListener(ReportMenu2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.executeCommand();
    }
}
