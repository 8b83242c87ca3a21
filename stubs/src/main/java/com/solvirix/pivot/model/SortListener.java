/* Stand-in for the pivot-grid library (com.solvirix.pivot): SortListener, told when the user sorts the grid by a column. */
package com.solvirix.pivot.model;

public interface SortListener {

	void applySort(String plainName, AxisModelIf.OS order);
}
