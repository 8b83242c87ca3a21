/*
 * Runnable, scheduled by DbUpdateListener, that switches that listener's host to the captured
 * contract position when it runs.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.tps.ContractPosition;

class ContractCheckTask implements Runnable {

	final DbUpdateListener parent;
	final ContractPosition contract;

	ContractCheckTask(DbUpdateListener l, ContractPosition c) {
		this.parent = l;
		this.contract = c;
	}


	@Override
	public void run()	{
		RiskNavHost.switchToContract(parent.owner, contract);
	}
}
