/*
 * Refreshes the panel after an edit, but only while a message is pending or the panel is busy.
 */
package com.solvirix.riskNav.view.main;

public class RefreshTrigger {
	final MarginSensPanel mainPanel;
	public RefreshTrigger(MarginSensPanel panel) {
		super();
		mainPanel = panel;
	}

	public void refreshOnChange() {
		if (MainView.pendingMessage() != null || MarginSensPanel.isBusyOf(mainPanel)) {
			MarginSensPanel.refreshOf(mainPanel);
		}
	}
}
