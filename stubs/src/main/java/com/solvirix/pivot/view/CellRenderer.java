/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellRenderer, a styler the program plugs into the grid; it fills a CellPainter for a cell. */
package com.solvirix.pivot.view;

public interface CellRenderer {

	default void styleCell(int row, int col, boolean selected, CellPainter painter) {
		paintCell(row, col, selected, painter);
	}

	default void paintCell(int row, int col, boolean selected, CellPainter painter) {
	}

	/** The style of the cell at a row and column (model indices). */
	default CellPainter buildCellStyle(int row, int col, boolean selected) {
		CellPainter p = new CellPainter();
		styleCell(row, col, selected, p);
		return p;
	}

	default int getPriority() {
		return 0;
	}

	default void reset() {
	}
}
