/*
 * Declares four yes-or-no tests an alarm rule answers, each against a risk measure: by issuer
 * type, by issuer type and a name, by category with member keys, or by category alone.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * Interface for rules to decide whether some entity should
 * contain an alarm.
 */
public interface AlarmRule {
	boolean matchesIssuer(IssuerType type, RiskMeasure measure);
	boolean matchesIssuerAndName(IssuerType type, String s, RiskMeasure measure);
	boolean matchesCategoryGroup(TabCategory category, MemberKeys keys, RiskMeasure measure);
	boolean matchesCategory(TabCategory category, RiskMeasure measure);
}
