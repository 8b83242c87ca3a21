/*
 * Alarm node for one account that owns a fresh ModelAlarmGroup and answers category queries
 * entirely through it; when flagged, that group skips children stored under
 * AlarmContext.DEFAULT_NAME.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Alarm node for an account; delegates to its model group.
 */
class AccountAlarmNode
    extends NamedAlarmNode<ModelAlarmGroup, NoMatchAlarmNode<?>> {
  
	public AccountAlarmNode(String name) {
		super(name, new ModelAlarmGroup());
	}


	@Override
	public boolean matchesCategoryFlagged(TabCategory category, RiskMeasure measure, boolean flagged) {
		return content.matchesCategoryFlagged(category, measure, flagged);
	}
	
	
}
