package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeToggleListener implements ActionListener {

    final MenuHost owner;

    ModeToggleListener(MenuHost owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The settings mode follows the checkbox state.
        MenuHost.getSettings(owner).setMode(MenuHost.getModeItem(owner).isSelected());
    }
}
