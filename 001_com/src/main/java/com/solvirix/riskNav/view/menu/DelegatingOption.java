/*
 * Option that forwards contract queries, flags and the description to a wrapped option and takes
 * that option's priority when built; subclasses override only the calls they change.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Delegates all calls to the inner option by default.
 */
class DelegatingOption extends ReferenceContractOption {
	protected final ReferenceContractOption inner;
	
	DelegatingOption(ReferenceContractOption inner) {
		// The priority is read once from the inner option's field through priorityOf, so an
		// override of getPriority on the inner option is not carried over.
		super(priorityOf(inner));
		this.inner = inner;
	}
	
	@Override
	public boolean hasContract() {
		return inner.hasContract();
	}

	@Override
	public boolean isCustom() {
		return inner.isCustom();
	}

	@Override
	public boolean isRemovable() {
		return inner.isRemovable();
	}

	@Override
	public ContractID getContractId() {
		return inner.getContractId();
	}

	@Override
	public String describe(boolean attachContract) {
		return inner.describe(attachContract);
	}
}
