package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Leaf alarm node; matches on its content regardless of the flag.
 */
class ModelAlarmNode extends 
NamedAlarmNode<AlarmLeafContent, NoMatchAlarmNode<?>>{

	public ModelAlarmNode(String name) {
		super(name, new AlarmLeafContent());
	}

	@Override
	public boolean matchesCategoryFlagged(TabCategory category, RiskMeasure measure, boolean flagged) {
		// The flag is dropped here, so leaf content matches the same way whether or not the query
		// is flagged.
		return content.matchesCategory(category, measure);
	}
}
