/*
 * Holds a table, row, column and value, and writes that value into the cell through
 * QARNHelper.setValueNow when run.
 */
package com.solvirix.riskNav;

import javax.swing.JTable;

final class TableCellUpdater implements Runnable {

	final JTable table;
	final int row;
	final int column;
	final Object value;
	
	TableCellUpdater(final JTable table, final int row, final int column, final Object value) {
		this.table = table;
		this.row = row;
		this.column = column;
		this.value = value;
	}

	@Override
	public void run() {
		QARNHelper.setValueNow(table, row, column, value);
	}
}
