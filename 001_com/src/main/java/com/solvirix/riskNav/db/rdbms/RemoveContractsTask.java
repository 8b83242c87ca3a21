package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

/**	remove contracts task **/
class RemoveContractsTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final Set contracts;
	

	/** initialize task */
	RemoveContractsTask(ScenarioRiskStore owner, Set contract) {
		this.owner = owner;
		// The set is held by reference, so it should not be changed between submitting and running
		// the task.
		this.contracts = contract;
	}
	

	/*****************************************************************************/
	/** remove any risk for this contract **/ 
	@Override
	public void run() {

		// All contracts in the set are handed to the cache in one call.
		ScenarioRiskStore.riskCache(owner).removeContracts(contracts);
		
	}
	
	

}
