/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotMatrix, a pivot grid's rows as a matrix of members (header columns) and cells (data columns). */
package com.solvirix.pivot.model;

public class PivotMatrix {

	protected final PivotModel model;

	public PivotMatrix(PivotModel model) {
		this.model = model;
	}

	/** Column of a row dimension or measure, -1 if not shown. */
	public int columnOf(String name) {
		return model.getColumnIndex(name);
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	/** A MyMember in a header column, a MyCell in a data column; null outside the table. */
	public Object getValueAt(int row, int column) {
		return row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount() ? null
				: model.getValueAt(row, column);
	}
}
