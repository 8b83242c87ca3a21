/*
 * On any action event, refreshes the panel's apply button through
 * CountryEditorPanel.refreshApplyButton; the event's source and details are not read.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOpenAction implements ActionListener {
	final CountryEditorPanel panel;
	DialogOpenAction(CountryEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CountryEditorPanel.refreshApplyButton(panel);
	}
}
