/*
 * Renders exposure times adjusted beta, with no currency conversion, as SQL that is NULL where
 * size is zero.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class AdjustedBetaReplacer extends AbstractCaptionPart
{
  final BetaDollarMdxTemplates owner;


  AdjustedBetaReplacer(BetaDollarMdxTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    // An empty or null group 1 returns this expression without a size-sign wrapper.
    return CaseWhenSql.withSideCondition("CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA)" , m.group(1));
  }
}
