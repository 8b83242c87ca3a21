/*
 * Renders converted value SQL (value times conversion) for the side in group 1 and wraps it in a
 * CASEWHEN that yields NULL when ${IsVirtualForex} holds.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.Objects;
import java.util.regex.Matcher;

class ValueConvShortLongReplacer extends AbstractCaptionPart
{
  final MdxMeasureTemplates owner;


  ValueConvShortLongReplacer(MdxMeasureTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    String group = m.group(1);
    // Stripping the "NoFx " prefix makes "NoFx Short" select the same filter as "Short"; a null
    // group stays null and falls to the absolute-value case.
    String sign = group == null ? null : group.replace("NoFx ", "");
    String s = "FACT_TABLE.VALUE * FACT_TABLE.CONVERSION";
    String r;

    if (Objects.equals("Short", sign))
    {
      r = CaseWhenSql.caseWhenSign(s, true);
    }
    else if (Objects.equals("Long", sign))
    {
      r = CaseWhenSql.caseWhenSign(s, false);
    }
    else
    {
      // neither side requested: absolute value
      r = CaseWhenSql.wrapAbs(s);
    }

    // The ${IsVirtualForex} placeholder is left in the output for a later substitution.
    return CaseWhenSql.wrapVirtualForex(r);
  }
}
