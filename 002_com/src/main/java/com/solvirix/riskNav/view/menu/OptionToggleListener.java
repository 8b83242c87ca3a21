/*
 * Copies the option check item's selection into the owner's settings on each click, through
 * ReportMenu2's static getSettings and getOptionItem accessors.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionToggleListener implements ActionListener {

    final ReportMenu2 owner;

    OptionToggleListener(ReportMenu2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ReportMenu2.getSettings(owner).setOption(ReportMenu2.getOptionItem(owner).isSelected());
    }
}
