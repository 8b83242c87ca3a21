package com.solvirix.riskNav.view.main;

public class RefreshTrigger {
	final MarginSensControlPanel mainPanel;
	public RefreshTrigger(MarginSensControlPanel p0) {
		super();
		mainPanel = p0;
	}

	public void refreshOnChange() {
		// Refreshes only with a pending message or while the panel is busy; otherwise the change
		// waits for an explicit update.
		if (MainView.pendingMessage() != null || MarginSensControlPanel.isBusyOf(mainPanel)) {
			MarginSensControlPanel.refreshOf(mainPanel);
		}
	}
}
