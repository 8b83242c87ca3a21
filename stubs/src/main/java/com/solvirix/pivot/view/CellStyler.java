/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellStyler, a styler that sets the branch flags of a cell. */
package com.solvirix.pivot.view;

public interface CellStyler {

	void styleCell(int row, int col, boolean rowHeader, BranchFlags flags);
}
