package com.solvirix.riskNav.db.rdbms;

/**	delete position task **/
class RemovePositionTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final RiskKey position;
	

	/** initialize the position removal  */
	RemovePositionTask(ScenarioRiskStore owner, RiskKey position) {
		this.owner = owner;
		this.position = position;
	}

	/*****************************************************************************/
	/** perform the database update **/ 
	@Override
	public void run() {
		
		// The cache is fetched through the owner at run time, not when the task is built.
		ScenarioRiskStore.riskCache(owner).removePosition(position);
					
	}


}
