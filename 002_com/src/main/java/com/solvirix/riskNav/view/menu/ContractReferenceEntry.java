/*
 * Entry for a single ContractID with a fixed label. It counts as a contract entry and returns the
 * same label whether or not rich markup is requested.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

class ContractReferenceEntry extends ReferenceContract {

	private final ContractID contractId;
	
	private final String label;
	
	ContractReferenceEntry(int order, ContractID contractID, String label) {
		super(order);
		this.contractId = contractID;
		this.label = label;
	}

	@Override
	public boolean isContractEntry() {
		return true;
	}
	
	@Override
	public ContractID getContractId() {
		return contractId;
	}

	@Override
	public String getLabel(boolean useRichMarkup) {
		return label;
	}
}
