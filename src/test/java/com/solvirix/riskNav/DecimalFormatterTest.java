package com.solvirix.riskNav;

import static org.junit.Assert.assertEquals;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.junit.Test;

/** Number entry fields: a comma is refused, NaN and non-numbers show as such. */
public class DecimalFormatterTest {
   @Test
   public void commaRefusedAndNaNShown() throws Exception {
      // The pattern keeps two decimals, which is why 2.5 prints as 2.50.
      DecimalFormatter f = new DecimalFormatter(new DecimalFormat("0.00"));
      // A delta of 0 demands exactly the parsed value.
      assertEquals(1.5, ((Number) f.stringToValue("1.5")).doubleValue(), 0);
      try {
         f.stringToValue("1,500");
         throw new AssertionError("comma accepted");
      } catch (ParseException e) {
         // Offset 1 is the comma's index in 1,500, so the error points at the comma.
         assertEquals(1, e.getErrorOffset());
      }
      assertEquals("2.50", f.valueToString(2.5));
      assertEquals("NaN", f.valueToString(Double.NaN));
      // A value that is not a number gives empty text instead of an exception.
      assertEquals("", f.valueToString("x"));
   }
}
