/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyGridTable, the Swing grid of a pivot table (see View). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class MyGridTable extends EditableTable {

	public MyGridTable(PivotModel model) {
		super(model);
	}
}
