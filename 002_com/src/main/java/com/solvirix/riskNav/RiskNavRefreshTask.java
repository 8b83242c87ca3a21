package com.solvirix.riskNav;

/** Refreshes the session wrapper */
class RiskNavRefreshTask implements Runnable {
	final RiskNavFrame owner;
	/** @param owner The session wrapper to refresh. */
	RiskNavRefreshTask(RiskNavFrame owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Delegates to {@link RiskNavFrame#refresh()}. */
	@Override public void run() {
		// Wraps the refresh as a Runnable so it can be scheduled.
		owner.refresh();
	}
}
