/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellKey, the members that locate one grid cell (see MemberRegistry). */
package com.solvirix.pivot.util;

import com.solvirix.pivot.model.PivotModel;

public class CellKey extends CellSelection {

	public CellKey(PivotModel model, int row, int column) {
		super(model, row, column);
	}
}
