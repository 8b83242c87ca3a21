/*
 * Checks how NumberUtil carries missing values through arithmetic, and how the BigDecimal helpers
 * treat zero and null.
 */
package com.solvirix.riskNav.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/** Missing values in the risk figures: null, NaN and zero. */
public class NumbersTest {
   @Test
   public void missingValuesCarryThrough() {
      // Dividing by zero gives NaN and a null operand gives null. A product is null when any
      // factor is null or there are no factors. orNaN maps null to NaN, min with no values is NaN,
      // and min and max over ints return doubles.
      assertEquals(Double.NaN, NumberUtil.divide(5.0, 0.0), 0);
      assertEquals(2.5, NumberUtil.divide(5.0, 2.0), 0);
      assertNull(NumberUtil.divide(null, 2.0));
      assertNull(NumberUtil.product(2.0, null, 3.0));
      assertNull(NumberUtil.product());
      assertEquals(6.0, NumberUtil.product(2.0, 3.0), 0);
      assertEquals(Double.NaN, NumberUtil.orNaN(null), 0);
      assertEquals(Double.NaN, NumberUtil.min(), 0);
      assertEquals(-1.0, NumberUtil.min(3, -1, 2), 0);
      assertEquals(3.0, NumberUtil.max(3, -1, 2), 0);
   }

   @Test
   public void zeroIgnoresScale() {
      // Zero counts as zero whatever its scale (0.00, 0.000, 0E-5), so the check must compare
      // values, not equals with scale. isNullOrZero accepts null, but isZero throws
      // NullPointerException on it.
      assertTrue(BigDecimals.isNullOrZero(new BigDecimal("0.00")));
      assertTrue(BigDecimals.isNullOrZero(null));
      assertFalse(BigDecimals.isNullOrZero(new BigDecimal("0.01")));
      assertTrue(BigDecimalUtil.isNull(new BigDecimal("0.000")));
      assertTrue(BigDecimalUtil.isZero(new BigDecimal("0E-5")));
      try {
         BigDecimals.isZero(null);
         throw new AssertionError("null accepted");
      } catch (NullPointerException expected) {
      }
   }
}
