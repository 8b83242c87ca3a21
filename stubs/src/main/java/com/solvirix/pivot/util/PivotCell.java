/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotCell, the members that locate one grid cell (see CellSelection). */
package com.solvirix.pivot.util;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;

public class PivotCell extends MemberRegistry {

	public PivotCell(PivotModel model, int row, int column) {
		super(model, row, column);
	}

	/** The measure of the cell's column. */
	public MyMember getMeasureMember() {
		return getMeasure();
	}
}
