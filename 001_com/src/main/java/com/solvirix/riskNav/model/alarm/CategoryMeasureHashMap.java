/*
 * HashMap form of CategoryMeasureMap. AlarmMeasureIndex.initialize creates one as the pending
 * category-to-measures map that commit publishes.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashMap;
import java.util.Set;

class CategoryMeasureHashMap extends HashMap<TabCategory, Set<RiskMeasure>>
		implements CategoryMeasureMap { 
	
	private static final long serialVersionUID = -2483489255234282886L;

	public CategoryMeasureHashMap() {
		// nothing else to construct
	}
}
