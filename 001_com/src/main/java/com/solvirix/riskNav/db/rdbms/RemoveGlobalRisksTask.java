/*
 * Runnable that removes all global risks for one risk key from the owner's risk cache, logs how
 * many were removed, and may then tell the portfolio that it changed.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;

/**	delete global risks task **/
class RemoveGlobalRisksTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final Portfolio portfolio;
	private final String riskKey;
	
	/** initialize task */
	RemoveGlobalRisksTask(ScenarioRiskStore owner, String riskKey, Portfolio portfolio) {
		this.owner = owner;
		this.riskKey = riskKey;
		this.portfolio = portfolio;
	}

	/*****************************************************************************/
	/** run **/ 
	@Override
	public void run() {
		// The count returned by the cache is used only in the log line below.
		int check = ScenarioRiskStore.riskCache(owner).removeGlobalRisks(riskKey);

		boolean unitTests = RiskDatabase.isSkipChecks();
		LogWriter.Info(this, "Removed global risks", check, this.riskKey);

		// Notification goes out only outside unit-test mode, with a portfolio present that is not
		// yet complete; notifyChange gets false.
		if (unitTests || portfolio != null) {
			boolean complete = portfolio.isComplete();
			if (!unitTests && !complete) {
				//don't notify if we are supposed to be complete...
				portfolio.notifyChange(false);
			}
		}			
	
	}

}
