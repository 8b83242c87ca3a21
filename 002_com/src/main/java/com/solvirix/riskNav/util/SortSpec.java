package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * Immutable handling spec of sorting.
 */
public interface SortSpec {

	/**
	 * Shared 'no sorting' instance that stands for null or unparsable specs.
	 */
	public static final SortSpec EMPTY = new EmptySortSpec();

	/**
	 * @return risk measure or null
	 */
	RiskMeasure getMeasure();

	/**
	 * @return sorting axis
	 */
	AxisModelIf.OS getAxisModel();

}
