/*
 * Refreshable that, instead of refreshing at once, schedules a RefreshRunnable after the panel's
 * refresh interval.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.util.Messages;

class ScheduledRefresh implements Refreshable {
	final MarginSensPanel mainPanel;
	ScheduledRefresh(MarginSensPanel p) {
		super();
		mainPanel = p;
	}

	@Override public void refresh() {
		Messages.runLater(new RefreshRunnable(this), MarginSensPanel.refreshIntervalOf(mainPanel));
	}
}
