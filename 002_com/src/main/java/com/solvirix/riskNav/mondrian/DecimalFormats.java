/*
 * Names the decimal display formats, each with a display name, a grouped pattern and a
 * significant-digit MathContext. format applies the grouped pattern through the shared formatter.
 * formatOnSignificantDigits switches to significant-digit rounding for small values. The pattern
 * accessors give variants without commas or with optional decimals, and findByName maps a display
 * name back to a constant.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum DecimalFormats {

  /**
   * DEFAULT has an empty pattern and zero digits, so its MathContext has unlimited precision.
   */
  DEFAULT( Messages.getMessage(Messages.getMessage("Default")), "", 0),
  D0("#", "#,##0", 0),
  D1("#.1", "#,##0.0", 1),
  D2("#.12", "#,##0.00", 2),
  D3("#.123", "#,##0.000", 3),
  D4("#.1234", "#,##0.0000", 4),
  D5("#.12345", "#,##0.00000", 5),
  D6("#.123456", "#,##0.000000", 6);

  private DecimalFormats(String name, String fmt, int digits) {
    name_ = name;
    fmt_ = fmt;
    // The digits count significant digits, not decimal places.
    mathContext_ = new MathContext(digits);
  }

  public String getFormatName() {
    return name_;
  }

  public String getPattern() {
    return fmt_;
  }

  public String getPatternWithoutComma() {
    return fmt_.replace(",", "");
  }

  public MathContext getMathContext() {
    return mathContext_;
  }

  /**
   * Return 'getPatternWithoutComma' with the zeros in the decimal part
   * replaced with hashes.
   *
   */
  public String getApprovingPatternWithoutComma() {
    final String fmt = getPatternWithoutComma();
    final Matcher m = FORMAT_DECIMAL_PART.matcher(fmt);
    // Patterns without a dot are returned as they are: D0 gives "#0" and DEFAULT gives "".
    if (!m.find()) return fmt;
    final String decpart = m.group(1);
    // decpart can only contain zeros or hashes after initial dot
    return fmt.replace(decpart, decpart.replace(_0, "#"));
  }

  @Override
  public String toString() {
    return name_;
  }

  public String format(double val)
  {
    return Messages.getFormatter().getNumberFormat(fmt_).format(val);
  }

  public static DecimalFormats findByName(String name)
  {
    if (name != null) {
      for (DecimalFormats t : DecimalFormats.values())
      {
        // Matching is case-insensitive against the display name; a null or unknown name yields
        // null.
        if (name.equalsIgnoreCase(t.getFormatName())) return t;
      }
    }
    return null;
  }

  /**
   * Use format according to MathContext if xxx &lt; 0.1 or use normal format
   */
  public String formatOnSignificantDigits(double xxx)
  {
    // Small magnitudes are rounded to significant digits so they do not collapse to zeros. For D2,
    // 0.012345 rounds to 0.012 and prints as "0.012". Values from 0.1 up use the fixed pattern.
    // DEFAULT, with precision 0, prints "0" for small values.
    if (Math.abs(xxx) < 0.1)
    {
      String retStr = _0;
      MathContext mc = getMathContext();
      if (mc.getPrecision() > 0)
      {
        BigDecimal precise = BigDecimal.valueOf(xxx).round(mc);
        retStr = FORMATTER.format(precise);
      }
      return retStr;
    } else
    {
      return format(xxx);
    }
  }

  private static final Pattern FORMAT_DECIMAL_PART = Pattern.compile("(\\.[^.]*)"); // match decimal part
  private static final String _0 = "0";
  private final MathContext mathContext_;
  private final String name_;
  private final String fmt_;
  /**
   * It allows many optional fraction digits, so significant-digit results print without being cut
   * short, with comma grouping.
   */
  private static final NumberFormat FORMATTER = new DecimalFormat("#,##0.##################################################");
}
