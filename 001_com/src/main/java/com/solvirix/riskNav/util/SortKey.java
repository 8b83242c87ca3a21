package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.riskNav.model.olap.RiskMeasure;

/** A sort definition: a measure and its sort order. */
public interface SortKey {

	RiskMeasure getMeasure();

	OS getOs();

	/**
	 * Shared "no sort" value; parse and of return it instead of null.
	 */
	SortKey EMPTY = new EmptySortKey();

}
