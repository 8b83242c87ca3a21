/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGrid, the Swing grid of a pivot table (see view.View). */
package com.solvirix.pivot.model;

public class PivotGrid extends com.solvirix.pivot.view.PivotTable {

	public PivotGrid(PivotModel model) {
		super(model);
	}
}
