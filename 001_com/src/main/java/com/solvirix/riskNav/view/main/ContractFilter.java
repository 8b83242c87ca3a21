package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;

public interface ContractFilter {
	
	/**
	 * Shared default used where no contract filter is given.
	 */
	ContractFilter INSTANCE = new EmptyContractEdits();

    boolean isRelevant( ContractID cid);

    boolean isMarginable( ContractID cid);

    Integer getRank( ContractID cid);

    String getLabel();
}
