/*
 * Menu option holding a fixed contract identifier and label; hasContract always reports true and
 * describe returns the label.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

/* Wraps a contract identifier into a menu item. */
class ContractOption extends ReferenceContractOption {
	private final ContractID contractId;
	private final String label;

	ContractOption(final int priority, ContractID contractId, String label) {
		super(priority);
		this.contractId = contractId;
		this.label = label;
	}

	@Override
	public boolean hasContract() {
		return true;
	}

	@Override
	public ContractID getContractId() {
		return contractId;
	}

	@Override
	public String describe(boolean attachContract) {
		// The attachContract flag is ignored, so toString, which calls describe(true), gives the
		// same label as describe(false).
		return label;
	}
}
