package com.solvirix.riskNav;

/** Refreshes the session wrapper */
class RiskNavRefreshTask implements Runnable {
	final ConnectedRiskSession owner;
	/** @param owner The session wrapper to refresh. */
	RiskNavRefreshTask(ConnectedRiskSession owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Delegates to {@link ConnectedRiskSession#refresh()}. */
	@Override public void run() {
		// Wraps the refresh as a Runnable so it can be scheduled.
		owner.refresh();
	}
}
