/*
 * Runnable that adds one position key to the owner store's risk cache when run, for queueing on
 * the store's updater thread.
 */
package com.solvirix.riskNav.db.rdbms;

/**	add position task **/
class AddPositionTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final RiskKey position;

	/** initialize the position addition  */
	AddPositionTask(ScenarioRiskStore owner, RiskKey position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void run() {
		
		ScenarioRiskStore.riskCache(owner).addPosition(position);
			
	}

}
