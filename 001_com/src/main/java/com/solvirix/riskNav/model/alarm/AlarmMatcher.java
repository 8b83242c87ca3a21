/*
 * Declares four checks that report whether an alarm applies to an issuer type, an issuer type plus
 * a name, a tab category, or a member within a category, each for one risk measure.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * Matches alarms by issuer or tab category and risk measure.
 */
public interface AlarmMatcher {
	boolean matchesIssuer(IssuerType type, RiskMeasure measure);
	boolean matchesIssuerAndName(IssuerType type, String name, RiskMeasure measure);

	boolean matchesCategoryGroup(TabCategory ec, MemberContracts member, RiskMeasure measure);
	boolean matchesCategory(TabCategory ec, RiskMeasure measure);
}
