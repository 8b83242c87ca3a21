/*
 * Renders raw exposure SQL kept only for short (negative-size) or long (positive-size) rows,
 * depending on the side in group 1 of the match.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class ExposureShortLongReplacer extends AbstractCaptionPart
{
  final ExposureMdxTemplates owner;


  ExposureShortLongReplacer(ExposureMdxTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    // ExposureMdxTemplates creates this part with the ${sql} placeholder of its raw measure
    // template.
    return CaseWhenSql.caseWhenSign("FACT_TABLE.EXPOSURE", Objects.equals("Short", m.group(1)));
  }
}
