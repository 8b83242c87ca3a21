package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuCommandListener implements ActionListener {

    final MenuHost owner;

    MenuCommandListener(MenuHost owner) {
        this.owner = owner;
    }

    /**
     * Every action event runs the host's command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.executeCommand();
    }
}
