/* Stand-in for the pivot-grid library (com.solvirix.pivot): EditableTable, the Swing grid of a pivot table (see View). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class EditableTable extends PivotTable2 {

	public EditableTable(PivotModel model) {
		super(model);
	}
}
