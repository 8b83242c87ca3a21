/* Stand-in for the pivot-grid library (com.solvirix.pivot): RowAxisModel, the row axis of a pivot grid (see AxisModel). */
package com.solvirix.pivot.model;

public class RowAxisModel extends PivotAxis {

	public RowAxisModel(PivotModel owner) {
		super(owner);
	}
}
