/*
 * Base wrapper that forwards the flags, contract id and label to another entry, so subclasses
 * override only what they alter.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

class WrappedReferenceContract extends ReferenceContract {

  protected final ReferenceContract wrapped;
	
	WrappedReferenceContract(ReferenceContract entry) {
		// Copies the field, not getSortOrder(). For example, wrapping a SelectedReferenceContract
		// made from a -100 entry gives -100 here, not -300.
		super(entry.sortOrder);
		this.wrapped = entry;
	}

	@Override
	public boolean isContractEntry() {
		return wrapped.isContractEntry();
	}
	
	@Override
	public boolean isHeader() {
		return wrapped.isHeader();
	}
	
	@Override
	public boolean isGroup() {
		return wrapped.isGroup();
	}
	

	@Override
	public ContractID getContractId() {
		return wrapped.getContractId();
	}


	@Override
	public String getLabel(boolean useRichMarkup) {
		return wrapped.getLabel(useRichMarkup);
	}
}
