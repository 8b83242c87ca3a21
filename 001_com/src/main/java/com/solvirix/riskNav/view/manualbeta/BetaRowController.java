/*
 * Bridges per-contract table callbacks to its reference contract item: labels go to the parent's
 * item model, removals mark the contract dirty and refresh the table, and values go to the value
 * model.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Per-row controller that bridges the model and table for a single reference contract.
 *
 */
class BetaRowController implements ContractDataListener	{
final RefConAccordionItem owner;

BetaRowController(RefConAccordionItem rcai) {
	owner = rcai;
}

@Override
public ContractID getContractId() {
	return owner.getContract();
}

@Override
public void refresh() {
	owner.refreshTable();
}

@Override
public void setLabel( ContractID id, String lbl) {
	owner.parent.getItemModel().putLabel( id, lbl);
}

@Override
public void remove( ContractID conId) {
	owner.item.markDirty( conId);
	owner.refreshTable();
}

@Override
public void setValue( ContractID conId, Double betaIndex) {
	// Unlike remove, no table refresh follows a value change.
	owner.item.setValue( conId, betaIndex);
}
}
