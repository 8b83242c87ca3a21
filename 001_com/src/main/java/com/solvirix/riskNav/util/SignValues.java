/*
 * Constants -1, 0 and 1 naming the three possible signs.
 */
package com.solvirix.riskNav.util;

public interface SignValues {
    public static final int negative = -1;
    public static final int zero = 0;
    public static final int positive = 1;
}
