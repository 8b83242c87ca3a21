package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionToggleListener implements ActionListener {

    final MenuHost owner;

    OptionToggleListener(MenuHost owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The settings option follows the checkbox state.
        MenuHost.getSettings(owner).setOption(MenuHost.getOptionItem(owner).isSelected());
    }
}
