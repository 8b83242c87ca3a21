/*
 * Entry standing for no reference contract: it is not a contract entry, reports
 * ContractID.INVALID_CONID and shows a localized hint text. ReferenceContract.EMPTY uses it with
 * TOP_ORDER.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.DialogFactory;

final class EmptyReferenceContract extends ReferenceContract {

	EmptyReferenceContract(int sortOrder) {
		super(sortOrder);
	}

	@Override
	public boolean isContractEntry() {
		return false;
	}
	
	@Override
	public ContractID getContractId() {
		return ContractID.INVALID_CONID;
	}

	@Override
	public String getLabel(boolean useRichMarkup) {
		return DialogFactory.getString("ReferenceContractEmptyHing");
	}
}
