package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;
import java.util.Set;

/**
 * A {@link Map} that stores {@link Set}s of {@link RiskMeasure}s, with each
 * measure set being indexed by a {@link TabCategory} to which all the 
 * measures in the set belong.
 */
interface CategoryMeasureMap extends Map<TabCategory, Set<RiskMeasure>> {
	
	// this interface contains no members of its own
}
