/*
 * Serves as the ManualBetaController for one ManualBetaRefContractItem, forwarding each call to
 * that item, its editor's contract names or its model.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractViewAdapter implements ManualBetaController {

	final ManualBetaRefContractItem owner;
	
	ContractViewAdapter(ManualBetaRefContractItem owner) {
		this.owner = owner;
	}

	@Override
	public ContractID getContractId() {
		return owner.getContractId();
	}

	@Override
	public void refreshTable() {
		owner.reloadRows();
	}

	@Override
	public void setContractName(ContractID contractID, String name) {
		owner.editor.getContractNames().setName(contractID, name);
	}

	@Override
	public void removeContract(ContractID contractID) {
		owner.model.exclude(contractID);
		// Excluding alone does not touch the rows; reloadRows is called afterwards so the table is
		// rebuilt from the model, whereas setManualBeta only sets the value.
		owner.reloadRows();
	}

	@Override
	public void setManualBeta(ContractID contractID, Double beta) {
		owner.model.setExplicitValue(contractID, beta);
	}

}
