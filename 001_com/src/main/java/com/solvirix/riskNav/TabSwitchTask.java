/*
 * Runs the delayed tab switch scheduled by DrillArrivalListener: it follows the listener back to
 * its frame and selects the arrived contract's tab, skipping this when no frame remains.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.tps.ContractPosition;

class TabSwitchTask implements Runnable {

	final DrillArrivalListener owner;
	final ContractPosition contract;

	TabSwitchTask(DrillArrivalListener drillArrivalListener, ContractPosition contract) {
		this.owner = drillArrivalListener;
	    this.contract = contract;
    }
	
	@Override
	public void run() {
		RiskNavFrame riskNavFrame = owner.owner.getWindow();
		if (riskNavFrame != null)
			riskNavFrame.getTabSwitcher().select(contract);
	}

}
