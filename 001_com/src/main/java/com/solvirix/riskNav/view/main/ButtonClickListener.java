/*
 * Forwards any action event to the panel's update button, so other sources get the same handling
 * as a click.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonClickListener implements ActionListener {
	final MarginSensPanel mainPanel;
	private ButtonClickListener(MarginSensPanel panel) {
		super();
		mainPanel = panel;
	}

	@Override public void actionPerformed(final ActionEvent e) {
		// A press time of zero fires the button's listeners without a visible press.
		MarginSensPanel.updateButtonOf(mainPanel).doClick(0);
	}

	ButtonClickListener(MarginSensPanel panel, ScheduledRefresh refresh) {
		this(panel);
	}
}
