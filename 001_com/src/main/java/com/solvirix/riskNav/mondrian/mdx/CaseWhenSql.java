package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.Objects;

public class CaseWhenSql
{
  /**
   * Arguments are condition column, comparison and value; rows failing the comparison yield NULL
   * and drop out of the sum.
   */
  private static final String caseWhenFormat       = "CASEWHEN((%s) %s, %s, NULL)";
  private static final String virtualForexTemplate = "CASEWHEN(${IsVirtualForex}, NULL,\n${sql})";
  private static final String sizeColumn           = "FACT_TABLE.SIZE";
  private static final String absTemplate          = "abs(${sql})";


  /**
   * Wraps the input in a CaseWhenSql with a number of condition check from the input
   *
   * @param sql - The string that will be wrapped
   * @param short_long - The String that will define what parameter to compare with
   *          If the string is equal to Short, we compare if the size is < 0
   *          Otherwise we compare if the size is > 0
   *          If the string is null or empty, the input is returned unchanged
   */
  public static String withSideCondition(String sql, String short_long)
  {
    // Any non-empty value other than "Short" is treated as the long side, e.g. "Long" or "Both"
    // both give "> 0".
    return short_long == null || short_long.isEmpty()
           ? sql
           : caseWhenSign(sql, Objects.equals("Short", short_long));
  }


  /**
   * Adds a space if {@code sql} is not null or empty, otherwise returns an empty string.
   */
  public static String withLeadingSpace(String sql)
  {
    return sql == null || sql.isEmpty()
           ? ""
           : " " + sql;
  }


  /**
   * Wraps the input in abs(input)
   *
   * @return The input wrapped in an abs()
   */
  public static String wrapAbs(String sql)
  {
    // No null check: a null sql throws in String.replace.
    return absTemplate.replace("${sql}", sql);
  }


  /**
   * Wraps the input in CaseWhenSql that checks the sign of the Size " &gt; 0" or "
   * &lt; 0"
   *
   * @param isShort - true if the sign should be "&lt; 0"
   */
  public static String caseWhenSign(String value, boolean isShort)
  {
    return buildCaseWhen(sizeColumn, value, isShort);
  }


  /**
   * General helper function to wrap the output in a case when
   *
   * @param expression - the condition to evaluate
   * @param value - what to do when the case when is true
   * @param isShort true if you wish to check “&lt; 0” on the original expression
   */
  private static String buildCaseWhen(String expression, String value, boolean isShort)
  {
    // The comparison signs are XML character references because the SQL is embedded in the schema
    // XML; a raw '<' would break parsing.
    return String.format(
      caseWhenFormat,
      expression,
      isShort
      ? "&#60; 0"
      : "&#62; 0",
      value);
  }


  /**
   * @param sql - The string that will be wrap
   * @return The input string modify with the template
   */
  public static String wrapVirtualForex(String sql)
  {
    // Virtual forex rows yield NULL; otherwise the given sql is used.
    return virtualForexTemplate.replace("${sql}", sql);
  }
}
