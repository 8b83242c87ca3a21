/*
 * Looks up the OSA subscription model for the owner's tab category in the portfolio's tabbed data.
 * It then schedules an OsaTypeDispatcher to resubscribe that model after the owner's delay.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.Messages;

class ScanRefreshTask implements Runnable {
	
	final GuardFlags owner;
	final Portfolio portfolio;
	final int eventType;
	
	ScanRefreshTask(GuardFlags view, Portfolio p, int evType) {
		owner = view;
		portfolio = p;
		eventType = evType;
	}

	@Override
	public void run() {
		CategoryTabs data = portfolio.getTabbedData();
		// Without tabbed data there is no model to resubscribe, so nothing is scheduled.
		if (data == null) return;
		OsaSubscriptionModel osaModel = data.getPanel(GuardFlags.getTabCategoryOf(owner));
		Messages.runDelayed(new OsaTypeDispatcher(this, osaModel), GuardFlags.getDelay(owner));
	}

}
