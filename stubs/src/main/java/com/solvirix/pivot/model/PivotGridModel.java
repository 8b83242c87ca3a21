/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGridModel, a pivot grid's rows with the state of their members (see PivotMatrix). */
package com.solvirix.pivot.model;

import com.solvirix.pivot.olap.MyMember;

public class PivotGridModel extends PivotMatrix {

	public PivotGridModel(PivotModel model) {
		super(model);
	}

	public AxisModelIf.MS getMemberState(int row, int column) {
		return column < 0 || column >= model.getHeaderColumnCount() ? AxisModelIf.MS.LEAF : model.getMemberState(row, column);
	}

	/** Whether some row shows a member at the given depth of its hierarchy. */
	public boolean isVisible(int depth) {
		for (int r = 0; r < model.getRowCount(); r++) {
			for (int c = 0; c < model.getHeaderColumnCount(); c++) {
				MyMember m = model.getMemberAt(r, c);
				if (m != null && m.getDepth() == depth) {
					return true;
				}
			}
		}
		return false;
	}
}
