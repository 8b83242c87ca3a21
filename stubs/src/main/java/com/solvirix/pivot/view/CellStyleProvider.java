/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellStyleProvider, gives the style of a grid cell. */
package com.solvirix.pivot.view;

public interface CellStyleProvider {

	CellStyle getCellStyle(int row, int col, boolean selected);

	default int getColumnSpan() {
		return 1;
	}

	default void release() {
	}
}
