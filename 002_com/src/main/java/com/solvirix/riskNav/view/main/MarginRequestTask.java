/*
 * Loads a margin sensitivity result into the portfolio's database through its RiskUpdater, then
 * posts RefreshScheduleTask to that same updater.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;

class MarginRequestTask implements Runnable
{
	final MarginSensitivityRequest  request;
	final MarginSensitivityParser   response;
	final MarginDataHandler		owner;

	MarginRequestTask(MarginDataHandler owner, MarginSensitivityRequest request, MarginSensitivityParser response) {
		this.owner = owner;
		this.request  = request;
		this.response = response;
	}

	@Override
    public void run()
	{
		final Portfolio tp = owner.panel.getPortfolio();
		// Without a portfolio there is nothing to load into, and pendingRequest stays unchanged.
		if (tp == null)
			return;

		RiskUpdater updater = tp.getDatabase().getDispatcher();
		// getAndSet records this request and returns the previous one; with none, oldID is -1.
		MarginSensitivityRequest old = owner.pendingRequest.getAndSet(request);
		long oldID = (old == null ? -1 : old.getId());

		updater.loadResponse(tp, response, tp.getContext(), oldID);

		updater.post(new RefreshScheduleTask(this));

	}
}
