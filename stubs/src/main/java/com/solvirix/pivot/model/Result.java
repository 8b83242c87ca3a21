/* Stand-in for the pivot-grid library (com.solvirix.pivot): Result, a pivot grid's rows as a matrix (see PivotMatrix). */
package com.solvirix.pivot.model;

public class Result extends PivotMatrix {

	public Result(PivotModel model) {
		super(model);
	}

	public int indexOfDimension(String dimension) {
		return columnOf(dimension);
	}
}
