/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellPosition, a row and column of a grid or header (-1 for the header row). */
package com.solvirix.pivot.view;

public class CellPosition {

	private final int row;
	private final int column;

	public CellPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CellPosition && ((CellPosition) o).row == row && ((CellPosition) o).column == column;
	}

	@Override
	public int hashCode() {
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return "(" + row + "," + column + ")";
	}
}
