/*
 * Singleton TabCategoryFilter that rejects every category, null included, because accepts ignores
 * its argument.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class EmptyTabCategoryFilter implements TabCategoryFilter {

	private final static EmptyTabCategoryFilter instance = new EmptyTabCategoryFilter();

	/** Returns a filter that never accepts anything */
	public static EmptyTabCategoryFilter getInstance() {
		return instance;
	}

	/**
	 * Private so the eagerly created shared instance is the only one.
	 */
	private EmptyTabCategoryFilter() {
		;
	}
	
	@Override
	public boolean accepts(TabCategory category) {
		return false;
	}
}
