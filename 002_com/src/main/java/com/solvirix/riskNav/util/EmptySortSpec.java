/*
 * Null-object sort spec meaning no sorting, with no measure, axis NONE and empty text;
 * SortSpec.EMPTY holds it.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.model.olap.RiskMeasure;

final class EmptySortSpec implements SortSpec {

	@Override
	public RiskMeasure getMeasure() {
		return null;
	}

	@Override
	public AxisModelIf.OS getAxisModel() {
		return AxisModelIf.OS.NONE;
	}

	@Override
	public String toString() {
		return "";
	}

}
