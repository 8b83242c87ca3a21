/*
 * Scans the pivot matrix's contracts column for the member whose unique name is the all-contracts
 * cash entry and, on the first match, queues a ResultSelectionTask on the pivot table's result
 * queue. When no row matches, it hands the same contract ID back to the scroller with the level
 * raised by one.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotMatrix;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Looks for the cash row; if found, queues its query and scrolls once the result loads,
 * otherwise retries the row scroll.
 */
class CashRowScrollTask implements Runnable {
	private final ContractScroller scroller;
	/**
	 * Holds a contract ID, not a matrix row; it is passed unchanged to ResultSelectionTask and
	 * scrollToRowLater.
	 */
	private final Integer row;
	/**
	 * Counts attempts. A retry from level 1 calls scrollToRowLater with 2, which is not below
	 * SCROLL_THRESHOLD, so the report query is reloaded instead of posting another
	 * CashRowScrollTask.
	 */
	private final int level;
	
	public CashRowScrollTask(ContractScroller scroller, final Integer row, final int level) {
		this.scroller = scroller;
		this.row = row;
		this.level = level;
	}

	@Override
	public void run() {
		boolean found;
		
		found = selectCashRow();
		if (found) {
			return;
		}
		retryScroll();
	}
	
	private boolean selectCashRow() {
		final PivotModel model;
		final PivotMatrix dataModel;
		int dimension, dataRow, rowCount;
		boolean result;
		model = ContractScroller.pivotOf(scroller).getPivotModel();
		result = false;
		dataModel = model.getMatrix();
		dimension = dataModel.columnOf(RiskNavConstants.contractsDimensionName);
		rowCount = dataModel.getRowCount();
		for (dataRow = 0; dataRow < rowCount; ++dataRow) {
			final Object object;
			object = dataModel.getValueAt(dataRow, dimension);
			if (!(object instanceof MyMember)) {
				continue;
			}

			final MyMember member;
			member = (MyMember) object;
			// The loop breaks on the first match, so only one selection task is queued per run.
			if ("[Contract].[All].[Cash]".equals(member.getUniqueName())) {
				enqueueResultSelectionTask(member, dataRow);
				result = true;
				break;
			}
		}

		return result;
	}

	private void enqueueResultSelectionTask(final MyMember member, int dataRow) {
		final PivotTable pivotTable;
		final PivotModel model;
		final ResultSelectionTask selectionTask;

		pivotTable = ContractScroller.pivotOf(scroller);
		model = pivotTable.getPivotModel();

		// The matrix row of the match fills ResultSelectionTask's column parameter, which is then
		// handed to buildDrillQuery.
		selectionTask = new ResultSelectionTask(scroller, model, member, row, dataRow, level);
		pivotTable.getResultQueue().enqueue(selectionTask);

	}

	private void retryScroll() {
		scroller.scrollToRowLater(row, level+1);
	}
}
