/*
 * Renders exposure times adjusted beta times conversion as SQL, NULL where size is zero.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class AdjustedBetaConvReplacer extends AbstractCaptionPart
{
  final BetaDollarMdxTemplates owner;


  AdjustedBetaConvReplacer(BetaDollarMdxTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    // A group 1 of "Short" keeps negative-size rows and any other non-empty group keeps
    // positive-size rows; a null or empty group adds no side test.
    return CaseWhenSql.withSideCondition("CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA * FACT_TABLE.CONVERSION))" , m.group(1));
  }
}
