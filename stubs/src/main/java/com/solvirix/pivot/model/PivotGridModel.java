/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGridModel, a pivot grid's rows with the state of their members (see PivotMatrix). */
package com.solvirix.pivot.model;

public class PivotGridModel extends PivotMatrix {

	public PivotGridModel(PivotModel model) {
		super(model);
	}

	public AxisModelIf.MS getMemberState(int row, int column) {
		return column < 0 || column >= model.getHeaderColumnCount() ? AxisModelIf.MS.LEAF : model.getMemberState(row, column);
	}

	/** Whether the row's member is drilled open: the level below it shows on the grid. */
	public boolean isVisible(int row) {
		for (int c = 0; c < model.getHeaderColumnCount(); c++) {
			if (getMemberState(row, c) == AxisModelIf.MS.OPENED) {
				return true;
			}
		}
		return false;
	}
}
