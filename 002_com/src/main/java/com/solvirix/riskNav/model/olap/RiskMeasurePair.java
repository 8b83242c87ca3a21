/*
 * Pairs two risk measures. matches tests a given measure against either one, and areBothAllowed
 * requires both measures to be allowed.
 */
package com.solvirix.riskNav.model.olap;

final class RiskMeasurePair {

    private final RiskMeasure first;
    private final RiskMeasure second;

    public RiskMeasurePair(RiskMeasure _first, RiskMeasure _second) {

        first = _first;
        second = _second;

    }

    public boolean matches(RiskMeasure msr) {

        if (msr == null)
            return false;

        // Compares by reference, not equals, so an equal but distinct RiskMeasure does not match;
        // a null argument never matches.
        return msr == first || msr == second;

    }

    public RiskMeasure getFirst() {

        return first;

    }

    public RiskMeasure getSecond() {

        return second;

    }

    public boolean areBothAllowed() {

        return first.isAllowed() && second.isAllowed();

    }

}
