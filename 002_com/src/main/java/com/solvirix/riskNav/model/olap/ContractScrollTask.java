package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Arrays;

/**
 * Scrolls to a contract unless the pivot grid is being edited, then selects it.
 */
class ContractScrollTask implements Runnable {
	final ContractID contract;
	final int level;
	final boolean select;
	final ContractScroller scroller;
	
	/**
	 * @param contract which contract to which we should scroll
	 * @param level 		current level of scrolling
	 * @param select 		whether the size cell of the contract should be selected
	 */
	ContractScrollTask(final ContractScroller scroller, final ContractID contract, final int level, final boolean select) {
		this.scroller = scroller;
		this.contract = contract;
		this.level = level;
		this.select = select;
	}

	@Override
	public void run() {
		// An edit in progress cancels both the scroll and the selection below.
		if (ContractScroller.pivotOf(scroller).getGrid().isEditing()) {
			return;
		}

		ContractScroller.scrollContractOf(scroller, contract, level, select);
		
		// Selection is applied even when the row was not found and a retry was scheduled.
		ContractScroller.applySelection(scroller, Arrays.asList(contract));
	}
}
