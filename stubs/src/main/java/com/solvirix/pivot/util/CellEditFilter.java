/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellEditFilter, an editor that decides per cell whether it edits it. */
package com.solvirix.pivot.util;

public interface CellEditFilter {

	boolean canEditCell(int row, int column, PivotCell cell);
}
