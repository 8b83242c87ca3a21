/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGrid, the Swing grid of a pivot table (see view.View). */
package com.solvirix.pivot.model;

public class PivotGrid extends com.solvirix.pivot.view.PivotTable {

	public PivotGrid(PivotModel model) {
		super(model);
		// Ctrl+C and Ctrl+V go to the window's bindings (the host's copy of the rows' contracts and its paste), not the Swing table's
		for (int key : new int[] { java.awt.event.KeyEvent.VK_C, java.awt.event.KeyEvent.VK_V })
			getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(javax.swing.KeyStroke.getKeyStroke(key, java.awt.event.InputEvent.CTRL_DOWN_MASK), "none");
	}

	/** The Swing component that shows the grid: the grid in a scroll pane. */
	public javax.swing.JScrollPane getComponent() {
		return new javax.swing.JScrollPane(this);
	}
}
