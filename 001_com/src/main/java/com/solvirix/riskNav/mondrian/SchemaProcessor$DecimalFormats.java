package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.Messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enum to store and produce decimal format specifications.
 * Similar to the Scale enum.
 */
public enum SchemaProcessor$DecimalFormats
{ 
  /**
   * Each entry has a name and a grouped pattern whose count of decimal places matches its index,
   * e.g. D2 gives two.
   */
  D0("#", "#,##0"),
  D1("#.1", "#,##0.0"),
  D2("#.12", "#,##0.00"),
  D3("#.123", "#,##0.000"),
  D4("#.1234", "#,##0.0000"),
  D5("#.12345", "#,##0.00000"),
  D6("#.123456", "#,##0.000000");
  
  /**
   * Matches from the first dot up to, but not including, any later dot.
   */
  private static final Pattern FORMAT_DECIMAL_PART = Pattern.compile ("(\\.[^.]*)");
  private final String fmt_; 
  private final String name_;
  
  // - CONS -------------------------------------------------------------------------
  private SchemaProcessor$DecimalFormats (String name, String pattern)
  {
    fmt_ = pattern; 
    name_ = name;
  }
  
  public String getFormatName()
  {
    return name_;
  }
  
  public String getPattern()
  {
    return fmt_;
  }
  
  public String getPatternWithoutComma()
  {
    return fmt_.replace(",", "");
  }
  
  /**
   * Pattern without commas whose decimal zeros, if any, are replaced by #.
   */
  public String getApprovingPatternWithoutComma ()
  {
    String s = getPatternWithoutComma (); //remove comma
    Matcher m = FORMAT_DECIMAL_PART.matcher (s); //get decimal part
    if (m.find () == false)
      return s;
    
    String decimalPart = m.group (1);
    String newDecimalPart = decimalPart.replace ("0", "#");
    // Replaces every occurrence of the decimal part, which for these patterns occurs once.
    return s.replace (decimalPart, newDecimalPart);
  }

  @Override
  public String toString()
  {
    return name_;
  }

  /**
   * Builds a fresh format on each call, so it reflects the current Messages settings.
   */
  public String format(double value)
  {
    return Messages.getInstance().getNumberFormat(fmt_).format(value);
  }
}
