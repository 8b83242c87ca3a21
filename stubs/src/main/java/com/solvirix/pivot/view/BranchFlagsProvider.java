/* Stand-in for the pivot-grid library (com.solvirix.pivot): BranchFlagsProvider, a styler that sets the branch flags of a cell. */
package com.solvirix.pivot.view;

public interface BranchFlagsProvider {

	void applyFlags(int row, int column, boolean isSelected, BranchFlags flags);
}
