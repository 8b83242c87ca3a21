/*
 * Sets the confidence setting of the owner's real data store to R995, then the same setting on its
 * quick data store.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;

class ConfidenceResetTask implements Runnable {
	final RiskNavWindow owner;

	ConfidenceResetTask(RiskNavWindow owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
        boolean connected = RiskNavFrame.isFlagSet();
        Portfolio real = owner.getRealDataStore();
		real.getSettings().setConfidence(RiskNavConstants.Confidence.R995);
		Portfolio quick = owner.getQuickDataStore();
        // When RiskNavFrame.isFlagSet is off and there is no quick store, the task ends after only
        // the real store was updated.
        if (!connected) {
			if (quick == null) {
				return;
			}
			quick = owner.getQuickDataStore();
		}
		quick.getSettings().setConfidence(RiskNavConstants.Confidence.R995);
    }
}
