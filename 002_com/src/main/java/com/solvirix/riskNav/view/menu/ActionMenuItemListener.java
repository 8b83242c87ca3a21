/*
 * Click handler for ActionMenuItem: when getFlags() is null and an action is pending, it runs the
 * action and then clears it. A second click then does nothing until a new action is set.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionMenuItemListener implements ActionListener {

    final ActionMenuItem owner;

    ActionMenuItemListener(ActionMenuItem owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] flags = AbstractReportMenu.getFlags();
        if (flags == null && ActionMenuItem.getAction(owner) != null) {
            ActionMenuItem.getAction(owner).apply();
            ActionMenuItem.assignAction(owner, null);
        }
    }
}
