package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.RefreshControl;

/**
 * Refresh control whose stop schedules a report update after the refresh interval instead of
 * stopping anything.
 */
class DeferredUpdate implements RefreshControl {
	final MarginSensPanel mainPanel;
	DeferredUpdate(MarginSensPanel p0) {
		super();
		mainPanel = p0;
	}

	@Override public void stop() {
		Messages.runLater(new UpdateRunnable(this), MarginSensPanel.refreshIntervalOf(mainPanel));
	}

	@Override public boolean isBusy() {
		// Always reports busy, whatever the state of the scheduled update.
		return true;
	}

}
