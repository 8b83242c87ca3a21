/*
 * When the watched window is closed, passes null to setIbEntityDialog for the menu of the owning
 * BpWindowOpenListener, which clears the entity dialog stored for that menu.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.solvirix.riskNav.view.IbEntityDialog;

class OptionsWindowListener extends WindowAdapter {

    final BpWindowOpenListener owner;

    OptionsWindowListener(BpWindowOpenListener owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        ReportMenu2.setIbEntityDialog(owner.menu, (IbEntityDialog) null);
    }

}
