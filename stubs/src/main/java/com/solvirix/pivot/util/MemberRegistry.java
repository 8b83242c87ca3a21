/* Stand-in for the pivot-grid library (com.solvirix.pivot): MemberRegistry, the members that locate one grid cell (see CellSelection). */
package com.solvirix.pivot.util;

import com.solvirix.pivot.model.PivotModel;

public class MemberRegistry extends CellSelection {

	public MemberRegistry(PivotModel model, int row, int column) {
		super(model, row, column);
	}
}
