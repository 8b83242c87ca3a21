package com.solvirix.riskNav.db.rdbms;

/** Provides a boolean test. */
public interface Condition {
    /**
     * Returns the result of this condition's check.
     */
    boolean test();
    /**
     * Shared instance whose test always passes.
     */
    Condition ALWAYS = new AlwaysTrueCondition();
}
