/*
 * Converts between text and numbers for a formatted text field through the DecimalFormat it is
 * given, rejecting commas on input. When ContractComboBox.branchAm() returns true, text passes
 * through unparsed and numbers are rendered with Double.toString instead of the format.
 */
package com.solvirix.riskNav;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class DecimalFormatter extends JFormattedTextField.AbstractFormatter {
   private DecimalFormat format;

   public DecimalFormatter(DecimalFormat format) {
      this.format = format;
   }

   @Override
   public Object stringToValue(String valueString) throws ParseException {
      if (ContractComboBox.branchAm()) {
         return valueString;
      }

      // A comma makes parsing fail with its index as the error offset, e.g. 4 for "1234,5", before
      // the format ever sees the text.
      if (valueString != null) {
         int pos = valueString.indexOf(",");
         if (-1 < pos) {
            throw new ParseException("Invalid character: ','", pos);
         }
      }

      return this.format.parseObject(valueString);
   }

   @Override
   public String valueToString(Object value) {
      boolean branchAm = ContractComboBox.branchAm();
      if (!branchAm) {
         if (value == null) {
            return "";
         }

         if (!(value instanceof Number)) {
            return "";
         }
      }

      // Null or non-numeric values show as an empty field; only under branchAm is a String value
      // returned as it is.
      if (!(value instanceof Number)) {
         return value instanceof String ? (String)value : "";
      }

      double doubleValue = ((Number)value).doubleValue();
      // NaN bypasses the format and renders through Double.toString.
      if (!branchAm && !Double.isNaN(doubleValue)) {
         return this.format.format(doubleValue);
      }

      return Double.toString(doubleValue);
   }
}
