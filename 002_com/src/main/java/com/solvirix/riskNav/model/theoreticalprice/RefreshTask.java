package com.solvirix.riskNav.model.theoreticalprice;

/**
 * Background refresh of the scan plots.
 */
class RefreshTask implements Runnable {

	/** Scheduling instance. */
	final ScanPlotUpdater owner;

	/** Refresh sequence number. */
	final long seq;

	RefreshTask(ScanPlotUpdater owner, long seq) {
		this.owner = owner;
		this.seq = seq;
	}

	@Override
	public void run() {
		// no update is needed before you received any data!!
		if (!owner.isPriceSetsLoaded()) {
			owner.owner.discardStale(seq);
			return;
		}
		owner.refreshPlotFor();
	}
}
