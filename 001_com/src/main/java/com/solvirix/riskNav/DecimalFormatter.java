/*
 * Converts between text and numbers for a formatted text field using a supplied DecimalFormat. It
 * refuses any text containing a comma and shows null or non-numeric values as empty text.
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
  public Object stringToValue(String str) throws ParseException {
    if (str != null) {
      String s = str;
      int index = s.indexOf(",");
      if (0 > index) {
      } else {
        // The error offset is the first comma's position, e.g. "1,5" fails at offset 1 before any
        // parsing happens.
        throw new ParseException("Invalid character: ','", index);
      }
    }
    return format.parseObject(str);
  }

  @Override
  public String valueToString(Object val) {
    if (val == null) {
      return "";
    }
    if (!(val instanceof Number)) {
      return "";
    }
    double doubleValue = ((Number) val).doubleValue();
    // NaN skips the pattern and is shown as Double.toString gives it.
    return !Double.isNaN(doubleValue) ? format.format(doubleValue) : Double.toString(doubleValue);
  }
}
