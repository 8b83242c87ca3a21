/*
 * Renders numeric OLAP member names as padded numbers, with a format pattern and a percent suffix
 * chosen per dimension name. All formats and flags are static, so every formatter instance shares
 * them, and setPattern or setPercent change how later members are displayed. A dimension with no
 * entry falls back to the integer format and shows the percent sign. saveSettings and
 * restoreSettings turn the Price Change and Volatility Change settings into one @-separated string
 * and back.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class PercentMemberFormatter implements MemberFormatter
{
  private static String integerPattern = "#,##0";
  private static String oneDecimalPattern = "#,##0.0";
  private static String twoDecimalPattern = "#,##0.00";

  /**
   * Parses member names into numbers; DecimalFormat.parse stops at the first character it cannot
   * use, so a name only needs a numeric prefix to parse.
   */
  private static DecimalFormat memberParser;
  private static DecimalFormat defaultFormat;
  private static HashMap<String, DecimalFormat> dimensionFormats;
  private static HashMap<String, Boolean> dimensionPercentFlags;

  static
  {
    memberParser = Messages.getFormats().getNumberFormat("#.00000");
    defaultFormat = Messages.getFormats().getNumberFormat(integerPattern);
    dimensionFormats = new HashMap<String, DecimalFormat>();
    dimensionFormats.put("Price Change", Messages.getFormats().getNumberFormat(integerPattern));
    dimensionFormats.put("Volatility Change", Messages.getFormats().getNumberFormat(integerPattern));
    dimensionPercentFlags = new HashMap<String, Boolean>();
  }

  public PercentMemberFormatter()
  {
  }

  /* (non-Javadoc)
   * @see mondrian.spi.MemberFormatter#formatMember(mondrian.olap.Member)
   */
  public String formatMember(Member member)
  {
    Number memberNum;
    try
    {
      memberNum = memberParser.parse(member.getName()); // *can* throw NullPointerException
    }
    catch (ParseException e)
    {
      // fall back to original
      return member.getName();
    }

    // Formats are looked up by dimension name, so a dimension without a stored pattern uses
    // defaultFormat.
    String memberDimName = member.getDimension().getName();

    DecimalFormat fmt = dimensionFormats.get(memberDimName);
    if (fmt == null)
      fmt = defaultFormat;

    StringBuilder display = new StringBuilder();
    display.append("  "); // prefix to pad the number
    display.append(fmt.format(memberNum));
    // The suffix is added unless setPercent stored false for this dimension.
    if (isPercent(member.getDimension().getName()))
      display.append(" %");
    display.append("  ");

    return display.toString();
  }

  // the patterns that can be chosen for a dimension
  public static String[] getPatterns()
  {
    String patterns[] = {integerPattern, oneDecimalPattern, twoDecimalPattern};
    return patterns;
  }

  // current format pattern of a dimension
  public static String getPattern(String dimName)
  {
    DecimalFormat curFmt = dimensionFormats.get(dimName);
    if (curFmt == null)
      curFmt = defaultFormat;
    return curFmt.toPattern();
  }

  // called to set a new format pattern
  public static void setPattern(String dimName, String pattern)
  {
    // The pattern is not checked against getPatterns; any pattern the number-format factory
    // accepts replaces the dimension's format.
    DecimalFormat newFmt = Messages.getFormats().getNumberFormat(pattern);
    dimensionFormats.put(dimName, newFmt);
    LogWriter.Debug(PercentMemberFormatter.class, new Object[]{"setting is done", newFmt.toPattern(), dimName});
  }

  public static boolean isPercent(String dimName)
  {
    Boolean isPercent = dimensionPercentFlags.get(dimName);
    if (isPercent == null)
      isPercent = true;

    return isPercent.booleanValue();
  }

  public static void setPercent(String dimName, boolean value)
  {
    dimensionPercentFlags.put(dimName, value);
  }

  public static String saveSettings() {
    // percent switches and patterns of the two change dimensions, separated by @
    StringBuilder bld = new StringBuilder();
    bld.append(PercentMemberFormatter.isPercent("Price Change"));
    bld.append("@");
    bld.append(PercentMemberFormatter.isPercent("Volatility Change"));
    bld.append("@");
    bld.append(PercentMemberFormatter.getPattern("Price Change"));
    bld.append("@");
    bld.append(PercentMemberFormatter.getPattern("Volatility Change"));
    return bld.toString();
  }

  public static void restoreSettings(String fmtSettings) {
    if (fmtSettings == null) return;
    // For example, true@false@#,##0.0@#,##0 turns the percent sign on for Price Change and off for
    // Volatility Change, and gives them one and zero decimals; a string that does not split into
    // exactly four parts changes nothing.
    String []iniVals = fmtSettings.split("@");
    if (iniVals == null) return;
    if (iniVals.length == 4)
    {
      // Boolean.parseBoolean yields false for anything but true, in any letter case.
      PercentMemberFormatter.setPercent("Price Change", Boolean.parseBoolean(iniVals[0]));
      PercentMemberFormatter.setPercent("Volatility Change", Boolean.parseBoolean(iniVals[1]));
      PercentMemberFormatter.setPattern("Price Change", iniVals[2]);
      PercentMemberFormatter.setPattern("Volatility Change", iniVals[3]);
    }
  }
}
