/*
 * Deferred task that reloads the panel's data through refreshData.
 */
package com.solvirix.riskNav.view.main;

class UpdateRunnable implements Runnable {
	final DeferredUpdate host;
	UpdateRunnable(DeferredUpdate update) {
		super();
		host = update;
	}

	@Override public void run() {
		host.mainPanel.refreshData();
	}
}
