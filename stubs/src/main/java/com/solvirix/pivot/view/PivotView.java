/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotView, the Swing grid of a pivot table (see View). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class PivotView extends View {

	public PivotView(PivotModel model) {
		super(model);
	}
}
