/* Stand-in for the pivot-grid library (com.solvirix.pivot): Refreshable, a panel the grid refreshes. */
package com.solvirix.pivot.view;

public interface Refreshable {

	void refresh();

	default void updateControls() {
	}
}
