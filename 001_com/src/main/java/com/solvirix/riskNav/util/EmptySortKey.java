package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.riskNav.model.olap.RiskMeasure;

/** A singleton implementation of the "no sort". */
final
class EmptySortKey implements SortKey {

	@Override																//SortKey
	public RiskMeasure getMeasure() {
		// No measure, so callers must check for null or compare with EMPTY.
		return null;
	}

	@Override																//SortKey
	public OS getOs() {
		return OS.NONE;
	}

	@Override																//Object
	public String toString() {
		// Empty text, unlike the exportName@os form of real keys.
		return "";
	}
}
