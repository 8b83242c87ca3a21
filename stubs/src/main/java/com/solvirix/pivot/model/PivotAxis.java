/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotAxis, the row axis of a pivot grid (see AxisModel). */
package com.solvirix.pivot.model;

public class PivotAxis extends AxisModel {

	public PivotAxis(PivotModel owner) {
		super(owner);
	}
}
