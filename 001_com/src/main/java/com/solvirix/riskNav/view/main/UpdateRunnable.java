package com.solvirix.riskNav.view.main;

/**
 * Deferred task that updates the report of the panel owning its DeferredUpdate.
 */
class UpdateRunnable implements Runnable {
	final DeferredUpdate host;
	UpdateRunnable(DeferredUpdate s0) {
		super();
		host = s0;
	}

	@Override public void run() {
		host.mainPanel.refreshData();
	}
}
