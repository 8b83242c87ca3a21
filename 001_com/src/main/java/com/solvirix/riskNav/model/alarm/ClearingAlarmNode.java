/*
 * Alarm node for one clearing that owns a fresh ClearingKeyAlarmGroup and answers category queries
 * through it; when flagged, that group skips children stored under AlarmContext.FALLBACK_NAME.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Alarm node delegating to its clearing key group.
 */
class ClearingAlarmNode
    extends NamedAlarmNode<ClearingKeyAlarmGroup, NoMatchAlarmNode<?>> {
  
	public ClearingAlarmNode(String name) {
		super(name, new ClearingKeyAlarmGroup());
	}


	@Override
	public boolean matchesCategoryFlagged(TabCategory category, RiskMeasure measure, boolean flagged) {
		return content.matchesCategoryFlagged(category, measure, flagged);
	}
	
	
}
