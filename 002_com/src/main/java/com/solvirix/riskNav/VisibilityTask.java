package com.solvirix.riskNav;

/** Applies a visibility flag to the session wrapper */
class VisibilityTask implements Runnable {
	final RiskNavFrame owner;
	final boolean visible;
	/** @param owner The session wrapper whose visibility is being changed.
	 * @param visible The visibility to apply. */
	VisibilityTask(RiskNavFrame owner, boolean visible) {
		this.owner = owner; this.visible = visible;
	}
	/** {@inheritDoc} Delegates to {@link RiskNavFrame#applyVisibility(RiskNavFrame, boolean)}. */
	@Override public void run() {
		// The visibility is fixed at construction and applied when the task runs.
		RiskNavFrame.applyVisibility(owner, visible);
	}
}
