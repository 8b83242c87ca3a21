/*
 * Builds a drill query for the member from the model's current result. It schedules a row scroll
 * and the query, each after the table's latency. The scroll goes through scrollTask, so it does
 * nothing while the grid is being edited.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;

/**
 * Runs the query for the member and scrolls to the row <em>after</em> the result loads.
 */
class ResultSelectionTask implements Runnable {
	private final ContractScroller scroller;
	private final PivotModel model;
	private final MyMember member;
	/**
	 * Holds the contract ID to scroll to, not a matrix index.
	 */
	private final Integer row;
	private final int column, level;
	
	public ResultSelectionTask(ContractScroller scroller, final PivotModel model, final MyMember member, final Integer row, final int column, final int level) {
		this.scroller = scroller;
		this.model = model;
		this.member = member;
		this.row = row;
		this.column = column;
		this.level = level;
	}

	@Override
	public void run() {
		String description;
		final MyResult result;
		final PivotTable pivotTable;
		long latency;
		result = model.getResult();
		// Without a result, neither the query nor the scroll is scheduled.
		if (result == null) {
			return;
		}

		description = result.getResultManager().buildDrillQuery(column, member, model);
		pivotTable = ContractScroller.pivotOf(scroller);
		latency = pivotTable.getLatency();
		final Runnable scroll = rowScroll();
		ContractScroller.runLaterOf(scroller, scroll, latency);
		pivotTable.executeQueryAfter(description, latency);
	}

	protected Runnable rowScroll() {
		return scroller.scrollTask(row, level);
	}
}
