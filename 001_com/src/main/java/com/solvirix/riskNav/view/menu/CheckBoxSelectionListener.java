/*
 * Forwards the checked state of one check-box menu item to a risk subscription controller through
 * updateNanAsZero each time the item fires.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

@SuppressWarnings("serial")
class CheckBoxSelectionListener implements ActionListener {
	private com.solvirix.riskNav.db.RiskSubscriptionController subscriptions;
	private JCheckBoxMenuItem checkBox;

	public CheckBoxSelectionListener(com.solvirix.riskNav.db.RiskSubscriptionController subscriptions, JCheckBoxMenuItem checkBox) {
		this.subscriptions = subscriptions;
		this.checkBox = checkBox;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		// The state is read at event time, after Swing has already toggled the item.
		boolean checkBoxSelected = checkBox.isSelected();

		subscriptions.updateNanAsZero(checkBoxSelected);
	}

}
