/*
 * Supplies an AlarmMatcher that matches nothing: all four checks return false for any arguments,
 * and one shared instance is handed out by getInstance.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

public class NoOpAlarmMatcher implements AlarmMatcher {

	/**
	 * Created when the class loads, and because it has no state the one object can serve every
	 * caller.
	 */
	private static final AlarmMatcher INSTANCE = new NoOpAlarmMatcher();
	
	public static AlarmMatcher getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean matchesIssuer(IssuerType type, RiskMeasure measure) {
		return false;
	}

	@Override
	public boolean matchesIssuerAndName(IssuerType type, String name, RiskMeasure measure) {
		return false;
	}

	@Override
	public boolean matchesCategoryGroup(TabCategory ec, MemberContracts member, RiskMeasure measure) {
		return false;
	}

	@Override
	public boolean matchesCategory(TabCategory ec, RiskMeasure measure) {
		return false;
	}

}
