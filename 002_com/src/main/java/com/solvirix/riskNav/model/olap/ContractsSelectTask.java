/*
 * Builds an expand query for the members from the model's current result and runs it. When a first
 * contract exists, the scroll to it and the query are each delayed by the table's latency;
 * otherwise the query runs at once. The members' IDs are then selected. Subclasses override
 * firstContractScroll to choose the scroll target.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyResult;

import java.util.ArrayList;
import java.util.List;

class ContractsSelectTask implements Runnable {
	protected final ContractScroller scroller;
	protected final PivotModel model;
	protected final List<ContractMember> contracts;
	protected final int level;

	public ContractsSelectTask(final ContractScroller scroller, final List<ContractMember> contracts) {
		this(scroller, contracts, 0);
	}

	public ContractsSelectTask(final ContractScroller scroller, final List<ContractMember> contracts, final int level) {
		this.scroller = scroller;
		// The model is captured here, and run reads its result later.
		this.model = ContractScroller.pivotOf(scroller).getPivotModel();
		this.contracts = contracts;
		this.level = level;
	}

	@Override
	public void run() {
		final String result;
		final MyResult data;
		data = model.getResult();

		// With no result yet, neither a query nor a selection happens.
		if (data == null) {
			return;
		}

		result = data.getResultManager().buildExpandQuery(new ArrayList(contracts), model, -1);

		// A null query skips both the query and the selection.
		if (result != null) {
			final PivotTable table;
			final long latency;
			final Runnable rowLater;
			table = ContractScroller.pivotOf(scroller);
			latency = table.getLatency();
			rowLater = firstContractScroll();
			if (rowLater != null) {
				ContractScroller.runLaterOf(scroller, rowLater, latency);
				table.executeQueryAfter(result, latency);
			} else {
				table.executeQuery(result);
			}

			// The selection is set now, before any delayed query or scroll runs.
			selectContractsInGrid();
		}
	}

	private void selectContractsInGrid() {
		ContractScroller.applySelection(scroller, ContractScroller.contractIdsOf(contracts));
	}

	protected Runnable firstContractScroll() {
		ContractID firstId;
		Runnable firstScroll;
		firstId = null;

		if (contracts != null) {
			// A null or empty list gives no scroll target, so the query runs immediately.
			firstId = contracts.isEmpty() ? null : contracts.get(0)
					.getContractId();
		}

		firstScroll = null;

		if (firstId != null) {
			// Passing false means this scroll never selects the size cell.
			firstScroll = ContractScroller.contractScrollOf(scroller, firstId, level, false);
		}
		return firstScroll;
	}
}
