/*
 * Deferred task, scheduled by ScheduledRefresh, that refreshes the panel's control part.
 */
package com.solvirix.riskNav.view.main;

class RefreshRunnable implements Runnable {
	final ScheduledRefresh host;
	RefreshRunnable(ScheduledRefresh refresh) {
		super();
		host = refresh;
	}

	@Override public void run() {
		MarginSensPanel.controlOf(host.mainPanel).refresh();
	}
}
