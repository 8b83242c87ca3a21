/*
 * Renders converted exposure (exposure times conversion), kept only on the short or long side
 * named by group 1 of the match.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class ExposureConvShortLongReplacer extends AbstractCaptionPart
{
  final ExposureMdxTemplates owner;


  ExposureConvShortLongReplacer(ExposureMdxTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    // caseWhenSign always wraps, so every group other than "Short" gets the size-above-zero test.
    return CaseWhenSql.caseWhenSign("FACT_TABLE.EXPOSURE * FACT_TABLE.CONVERSION", Objects.equals("Short", m.group(1)));
  }
}
