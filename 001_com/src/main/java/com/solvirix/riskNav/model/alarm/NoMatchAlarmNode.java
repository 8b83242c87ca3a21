/*
 * Serves as the child type of the account, clearing and model nodes; it never matches any
 * category, and its private constructor blocks creation from outside the class.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class NoMatchAlarmNode<C> extends NamedAlarmNode<C, NamedAlarmNode<?,?>>{

	private NoMatchAlarmNode(String name, C content) {
		super(name, content);
	}

	@Override
	public boolean matchesCategoryFlagged(TabCategory category, RiskMeasure measure, boolean flagged) {
		return false;
	}
	
	
}
