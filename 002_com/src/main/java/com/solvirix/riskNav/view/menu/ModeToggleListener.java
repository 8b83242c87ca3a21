/*
 * Copies the mode check item's selection into the owner's settings on each click, through
 * ReportMenu2's static getSettings and getModeItem accessors.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeToggleListener implements ActionListener {

    final ReportMenu2 owner;

    ModeToggleListener(ReportMenu2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ReportMenu2.getSettings(owner).setMode(ReportMenu2.getModeItem(owner).isSelected());
    }
}
