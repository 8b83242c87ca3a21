/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellMapper, the members that locate one grid cell (see CellSelection). */
package com.solvirix.pivot.util;

import com.solvirix.pivot.model.PivotModel;

public class CellMapper extends CellKey {

	public CellMapper(PivotModel model, int row, int column) {
		super(model, row, column);
	}
}
