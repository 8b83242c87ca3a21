/*
 * Scheduled by SlicerManager.scheduleRefresh. It walks from the manager's database to the owning
 * portfolio and refreshes that portfolio's pivot table.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.Portfolio;

 class PivotRefreshTask implements Runnable {
	final SlicerManager owner;
	PivotRefreshTask(SlicerManager owner) {
		this.owner= owner;
	}
	@Override
	public void run() {
		Portfolio portfolio = SlicerManager.getDatabase(owner).getOwner();
		// Quietly does nothing when the portfolio or its pivot table is absent, because the task
		// may run after they are gone.
		if(portfolio == null){
			return;
		}
		PivotTable pivot = portfolio.getPivotTable();
		if (pivot == null) {
			return;
		}
		pivot.refresh();
	}
}
