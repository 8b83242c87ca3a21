/*
 * Supplies a rule that accepts nothing: each of the four match methods returns false whatever its
 * arguments. A caller can therefore hold this instance instead of a null rule.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * Represents a null object for the AlarmRule interface; it matches nothing.
 */
public class NullAlarmRule implements AlarmRule {

    /**
     * Built once when the class loads, and getInstance always returns this same object. The class
     * declares no constructor, so its implicit public one still allows other instances.
     */
    private static final AlarmRule instance = new NullAlarmRule(); 
    
    /**
     * @return singleton instances of a null rule
     */
    public static AlarmRule getInstance() {
        return instance;
    }
    
    @Override
    public boolean matchesIssuer(IssuerType type, RiskMeasure measure) {
        // The arguments are never read, so null type or measure values also just give false rather
        // than an exception.
        return false;
    }

    @Override
    public boolean matchesIssuerAndName(IssuerType type, String s, RiskMeasure measure) {
        return false;
    }

    @Override
    public boolean matchesCategoryGroup(TabCategory category, MemberKeys keys, RiskMeasure measure) {
        return false;
    }

    @Override
    public boolean matchesCategory(TabCategory category, RiskMeasure measure) {
        return false;
    }
}
