/*
 * Forwards each click on a check-box menu item to RiskSubscriptionController.updateNanAsZero. It
 * reads the box's selection state when the event fires, which is the state after the click.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import com.solvirix.riskNav.db.RiskSubscriptionController;

class CheckBoxActionListener implements ActionListener {

    private RiskSubscriptionController target;

    private JCheckBoxMenuItem checkBox;

    public CheckBoxActionListener(RiskSubscriptionController target, JCheckBoxMenuItem checkBox) {
        this.target = target;
        this.checkBox = checkBox;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        target.updateNanAsZero(checkBox.isSelected());
    }
}
