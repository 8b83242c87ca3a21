/*
 * Runnable that hands a set of contract ids to the owner store's risk cache through addContracts
 * when run. It keeps the set reference as given, so later changes to that set show up if they
 * happen before run executes.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

/**	insert and update task **/
class AddContractsTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final Set contracts;
	
	/** initialize task */
	AddContractsTask(ScenarioRiskStore owner, Set contractIds) {
		this.owner = owner;
		this.contracts = contractIds;
	}

	/*****************************************************************************/
	/** run **/ 
	@Override
	public void run() {
		
		ScenarioRiskStore.riskCache(owner).addContracts(contracts);
		
	}
	

}
