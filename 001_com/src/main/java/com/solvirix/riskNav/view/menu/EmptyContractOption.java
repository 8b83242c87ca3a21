package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

import ji18n.RiskNavLanguage;

/** Instantiates the one empty menu by setting its label and not allowing a contract. */
final class EmptyContractOption extends ReferenceContractOption {

	/**
	 * Built once for EMPTY with the top priority.
	 */
	EmptyContractOption(final int priority) {
		super(priority);
	}

	@Override
	public boolean hasContract() {
		return false;
	}

	@Override
	public ContractID getContractId() {
		// Has no contract and returns the invalid identifier in place of null, so comparisons with
		// equals stay safe.
		return ContractID.INVALID_CONID;
	}

	@Override
	public String describe(boolean attachContract) {
		return RiskNavLanguage.getInstance().getString("RiskNav.ReferenceContractEmptyHing");
	}
}
