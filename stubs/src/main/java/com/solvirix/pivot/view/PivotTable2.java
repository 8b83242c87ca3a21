/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTable2, the Swing grid of a pivot table (see View). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class PivotTable2 extends PivotTableView {

	public PivotTable2(PivotModel model) {
		super(model);
	}
}
