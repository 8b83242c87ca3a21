/*
 * Sets the quick portfolio's plot confidence to R995, then the real portfolio's too; it stops
 * early only when getCallGuard gives null and there is no real portfolio.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

class ConfidenceResetTask implements Runnable {

	final RiskNavContext owner;

	ConfidenceResetTask(final RiskNavContext owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.getQuickDatabase().getPlotModel().setConfidence(Confidence.R995);
		RiskNavConstants[] g = RiskNavFrame.getCallGuard();
		Portfolio portfolio = owner.getRealDatabase();
		// The empty branch falls through to the real portfolio's update.
		if (g != null || (portfolio != null)) {
		} else {
			return ;
		}
		owner.getRealDatabase().getPlotModel().setConfidence(Confidence.R995);
	}
	
}
