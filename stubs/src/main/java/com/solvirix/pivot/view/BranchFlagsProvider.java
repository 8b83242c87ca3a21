/* Stand-in for the pivot-grid library (com.solvirix.pivot): BranchFlagsProvider, a styler that sets the branch flags of a cell. */
package com.solvirix.pivot.view;

public interface BranchFlagsProvider extends CellStyler {

	void applyFlags(int row, int column, boolean isSelected, BranchFlags flags);

	/** The grid styles a cell through its flags. */
	@Override
	default void styleCell(int row, int col, boolean rowHeader, BranchFlags flags) {
		applyFlags(row, col, rowHeader, flags);
	}
}
