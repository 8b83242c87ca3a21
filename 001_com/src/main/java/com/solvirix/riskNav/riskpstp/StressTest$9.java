package com.solvirix.riskNav.riskpstp;

/**
 * Increments the counter in the given column of the key's row, adding the
 * row first when the key has none yet.
 */
class StressTest$9 implements Runnable {
	/* fields */
	final StressTest	owner;
	final String		key;
	final int			column;

	/* constructors */
	StressTest$9(StressTest owner, String key, int column) {
		this.owner = owner;
		this.key = key;
		this.column = column;
	}

	/* methods */
	@Override
	public void run() {
		Integer rowIndex = StressTest.getRowIndexMap(this.owner).get(this.key);
		if (rowIndex == null) {
			// The new row is always appended at the end, so its index is the row count minus one.
			StressTest.getTableModel(this.owner).addRow(new Object[StressTest.getColumnNames().length]);
			rowIndex = StressTest.getTableModel(this.owner).getRowCount() - 1;
			StressTest.getRowIndexMap(this.owner).put(this.key, rowIndex);
			StressTest.getTableModel(this.owner).setValueAt(this.key, rowIndex, 0);
		}
		try {
			Object val = StressTest.getTableModel(this.owner).getValueAt(rowIndex, this.column);
			int count = 0;
			// A cell that is null or not an Integer counts as zero, so the first increment gives
			// 1.
			if ((val != null) && (val instanceof Integer)) {
				count = (Integer) val;
			}
			// Exceptions, such as a column out of range, are swallowed and the count stays
			// unchanged.
			StressTest.getTableModel(this.owner).setValueAt(count + 1, rowIndex, this.column);
		} catch (Exception e) {
		}
	}

}
