/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTable, the Swing grid of a pivot table (see View). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class PivotTable extends MyGridTable {

	public PivotTable(PivotModel model) {
		super(model);
	}
}
