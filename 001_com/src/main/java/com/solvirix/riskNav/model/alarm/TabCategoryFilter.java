package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/** Checks if the implementer accepts the specified category. */
public interface TabCategoryFilter {
	/**
	 * Returns true only when this filter accepts the passed category.
	 */
	public boolean accepts(TabCategory category);
}
