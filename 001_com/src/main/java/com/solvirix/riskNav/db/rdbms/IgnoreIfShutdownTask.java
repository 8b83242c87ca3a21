/*
 * Runnable wrapper that runs another task only while the owner's context is not shutting down, and
 * otherwise logs that the task was skipped.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

/**	skip if the store is shutting down **/
class IgnoreIfShutdownTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final Runnable task;
	
	/** */
	IgnoreIfShutdownTask(ScenarioRiskStore owner, Runnable task) {
		this.owner = owner;
		this.task = task;
	}

	/*****************************************************************************/
	/** run **/ 
	@Override
	public void run() {

		// With skip-checks set, the wrapped task never runs, and control falls through to the skip
		// message below.
		boolean unitTests = RiskDatabase.isSkipChecks();

		if (!unitTests) {
			if (! ScenarioRiskStore.context(owner).isShuttingDown()) {
				this.task.run();
				return;
			}
		}

		Messages.log(owner, "IgnoreIfShutdown - Not running task because central po is shutting down.", "unknown portfolio");
	
	}

}
