package com.solvirix.riskNav.util;

import java.math.BigDecimal;
import java.util.Objects;

public class BigDecimals {
   
   /**
    * check whether the big decimal is null or zero.
    * @param bigDecimal the object we are testing.
    * @return {@code true} if zero or null and {@code false} when a valid number.
    */
   public static boolean isNullOrZero(BigDecimal bigDecimal) {
      if (bigDecimal == null)
         return true;
      // compareTo ignores scale, so 0.00 counts as zero, where equals would not.
      if (BigDecimal.ZERO.compareTo(bigDecimal) == 0)
         return true;
      return false;
   }

   /**
    * check whether the big decimal is zero.
    * @param value the value to test, must not be null
    * @return {@code true} if zero
    */
   public static boolean isZero(BigDecimal value) {
      return BigDecimal.ZERO.compareTo(Objects.requireNonNull(value, "value can not be null!")) == 0;
   }
}
