package com.solvirix.riskNav.model.tps;

/**
 * forward and inverse are expected to undo each other within the bounds.
 */
public interface Mapping {
    /**
     * Applies the mapping.
     */
    double forward(double x);

    /**
     * Applies the reverse mapping.
     */
    double inverse(double x);

    double lowerDomain();

    double upperDomain();

    double lowerRange();

    double upperRange();
}
