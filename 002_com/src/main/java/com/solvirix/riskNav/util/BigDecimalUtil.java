/*
 * Zero tests for BigDecimal values using compareTo, so scale is ignored and 0.00 counts as zero.
 */
package com.solvirix.riskNav.util;

import java.math.BigDecimal;
import java.util.Objects;

public class BigDecimalUtil {
    /**
     * Treats null as zero, so returns true.
     */
    public static boolean isNull(BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        return BigDecimal.ZERO.compareTo(value) == 0;
    }

    public static boolean isZero(BigDecimal value) {
        Objects.requireNonNull(value, "value can not be null!");
        return BigDecimal.ZERO.compareTo(value) == 0;
    }

}
