/*
 * Resolves the contract IDs to grid members, dropping any without a row, and runs the expand task
 * on the current thread. It then selects only the resolved IDs.
 */
package com.solvirix.riskNav.model.olap;

import java.util.List;

class ContractsScrollTask implements Runnable {
	final List contracts;
	final ContractScroller scroller;
	
	ContractsScrollTask(final ContractScroller scroller, final List contracts) {		
		this.scroller = scroller;
		this.contracts = contracts;
	}

	@Override
	public void run() {
		final List<ContractMember> members;
		members = ContractScroller.membersOf(scroller, contracts);
		new ContractsSelectTask(scroller, members).run();
		ContractScroller.applySelection(scroller, ContractScroller.contractIdsOf(members));
	}
}
