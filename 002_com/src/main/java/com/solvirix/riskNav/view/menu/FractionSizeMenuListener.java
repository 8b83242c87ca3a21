/*
 * Keeps a check-box menu item in step with a stored setting. Each time its menu opens, the box is
 * set from the boolean property fraction.size.calculation.by.value, and it is left unchecked when
 * the property is unset. Closing or cancelling the menu does nothing.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.Messages;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class FractionSizeMenuListener implements MenuListener {

    final JCheckBoxMenuItem checkBox;
    final ReportMenu2 owner;

    FractionSizeMenuListener(ReportMenu2 owner, JCheckBoxMenuItem checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        checkBox.setSelected(Messages.getBooleanProperty("fraction.size.calculation.by.value", false));
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
}
