/*
 * Defers a call to GuardFlags.applyFlags by capturing the owner and both flags at construction and
 * passing them unchanged when the task runs.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

class ScanReloadTask implements Runnable {
	
	final GuardFlags owner;
	final boolean refreshFlag;
	final boolean forceFlag;
	
	ScanReloadTask (GuardFlags tpsViewer, boolean refresh, boolean force) {
		owner = tpsViewer;
		refreshFlag = refresh;
		forceFlag = force;
	}

	@Override
	public void run() {
		GuardFlags.applyFlags(owner, refreshFlag, forceFlag);
	}

}
