/* Stand-in for the pivot-grid library (com.solvirix.pivot): AxisSortHandler, told when the user sorts the grid by a column. */
package com.solvirix.pivot.model;

public interface AxisSortHandler {

	void applyAxisOs(String caption, AxisModelIf.OS order);
}
