/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellSelection, the members that locate one grid cell (see MemberRegistry). */
package com.solvirix.pivot.util;

import com.solvirix.pivot.model.PivotModel;

public class CellSelection extends PivotCell {

	public CellSelection(PivotModel model, int row, int column) {
		super(model, row, column);
	}
}
