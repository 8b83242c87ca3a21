/*
 * Computes the beta of the second contract against the first through Messages.computeValue, writes
 * the label and beta for the second contract into the target controller, then refreshes its table.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

class ScenarioUpdateTask implements Runnable {

	final ContractID			secondContract;
	final ContractID			firstContract;
	final ManualBetaController	target;
	final String				label;
	final ScenarioUpdater		owner;

	ScenarioUpdateTask( ScenarioUpdater owner, ContractID firstContract, ContractID secondContract, ManualBetaController target, String label ) {
		this.owner = owner;
		this.firstContract = firstContract;
		this.secondContract = secondContract;
		this.target = target;
		this.label = label;

	}

	@Override
	public void run() {

		Double beta = Messages.computeValue( firstContract, secondContract);
		// A missing or NaN result falls back to BetaPivotTable's unit value, so this task never
		// sets NaN as a beta.
		if(beta == null || Double.isNaN(beta)) {
			beta = BetaPivotTable.getUnitValue();
		}

		target.setContractName( secondContract, label);
		target.setManualBeta( secondContract, beta);
		target.refreshTable();
	}

}
