/* Stand-in for the pivot-grid library (com.solvirix.pivot): UpdateListener, told when the grid's data was updated. */
package com.solvirix.pivot.util;

public interface UpdateListener {

	void onUpdate();
}
