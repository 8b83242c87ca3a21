/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGrid, the Swing grid of a pivot table (see view.View). */
package com.solvirix.pivot.model;

public class PivotGrid extends com.solvirix.pivot.view.PivotTable {

	public PivotGrid(PivotModel model) {
		super(model);
	}

	/** The Swing component that shows the grid: the grid in a scroll pane. */
	public javax.swing.JScrollPane getComponent() {
		return new javax.swing.JScrollPane(this);
	}
}
