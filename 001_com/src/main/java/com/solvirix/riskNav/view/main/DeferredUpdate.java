package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.RefreshCallback;

/**
 * Refresh callback whose tick schedules a report update after the refresh interval instead of
 * stopping anything.
 */
class DeferredUpdate implements RefreshCallback {
	final MarginSensPanel mainPanel;
	DeferredUpdate(MarginSensPanel panel) {
		super();
		mainPanel = panel;
	}

	@Override public void onRefreshTick() {
		Messages.runLater(new UpdateRunnable(this), MarginSensPanel.refreshIntervalOf(mainPanel));
	}

	@Override public boolean hasPendingRefresh() {
		// Always reports busy, whatever the state of the scheduled update.
		return true;
	}

}
