/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTableView, the Swing grid of a pivot table (see View). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class PivotTableView extends PivotView {

	public PivotTableView(PivotModel model) {
		super(model);
	}
}
