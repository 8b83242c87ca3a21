package com.solvirix.riskNav.db.rdbms;

/**
 * Holds a value stored as a long.
 */
public interface ValueHolder {
    /**
     * The setter and the getter have different names, so an implementation has to provide both.
     */
    void setValue(final long v1);
    long getValue2();
}
