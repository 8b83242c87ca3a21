package com.solvirix.riskNav;

import javax.swing.JTable;

/** Sets the value of one table cell through {@link QARNHelper} */
final class TableCellTask implements Runnable {
	final JTable table;
	final int row;
	final int column;
	final Object value;
	/** Basic constructor */
	TableCellTask(JTable ltable, int lrow, int lcolumn, Object lvalue) {
		table = ltable;
		row = lrow;
		column = lcolumn;
		value = lvalue;
	}
	@Override public void run() {
		// The cell is written when the task runs, so the target row and column must still exist
		// then.
		QARNHelper.setValueNow(table, row, column, value);
	}
}
