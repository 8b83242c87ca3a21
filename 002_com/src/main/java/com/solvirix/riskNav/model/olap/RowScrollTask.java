package com.solvirix.riskNav.model.olap;

/**
 * Task to make sure row still needs to be scrolled
 */
class RowScrollTask implements Runnable {
	final Integer row;
	final int level;
	final ContractScroller scroller;
	
	RowScrollTask(final ContractScroller scroller, final Integer row, final int level) {
		this.scroller = scroller;
		this.row = row;
		this.level = level;
	}

	@Override
	public void run() {
		// Skipped entirely while a cell is being edited; the scroll is not retried later.
		if (ContractScroller.pivotOf(scroller).getGrid().isEditing()) {
			return;
		}
		ContractScroller.scrollRowOf(scroller, row, level);
	}
}
