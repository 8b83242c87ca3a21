/*
 * Overrides only the scroll target: the scroll goes to one given contract through
 * buildContractScroll, which also selects its size cell when the host lacks the contract.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;

import java.util.List;

class SingleContractSelectTask extends ContractsSelectTask {
	private final ContractID contract;

	public SingleContractSelectTask(final ContractScroller scroller, final List<ContractMember> member, final ContractID contract, final int level) {
		super(scroller, member, level);
		this.contract = contract;
	}

	@Override
	protected Runnable firstContractScroll() {
		return scroller.buildContractScroll(contract, level);
	}
}
