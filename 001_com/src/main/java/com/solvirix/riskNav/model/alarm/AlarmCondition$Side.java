package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * Long or short side.
 */
public enum AlarmCondition$Side {

    Long,
    Short;

    /**
     * Only Convexity and Duration need a long or short side.
     */
    public static boolean isSideRequired(RiskMeasure riskMeasure) {
        return riskMeasure == RiskMeasure.Convexity || riskMeasure == RiskMeasure.Duration;
    }

}
