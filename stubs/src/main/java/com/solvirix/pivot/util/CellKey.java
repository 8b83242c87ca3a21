/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellKey, the members that locate one grid cell (see CellSelection). */
package com.solvirix.pivot.util;

import com.solvirix.pivot.model.PivotModel;

public class CellKey extends PivotCell {

	public CellKey(PivotModel model, int row, int column) {
		super(model, row, column);
	}
}
