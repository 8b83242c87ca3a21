/*
 * Renders exposure times beta per contract, unconverted, as SQL that is NULL where size is zero.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class ExposureBetaReplacer extends AbstractCaptionPart
{
  final BetaDeltaDollarsMdx owner;


  ExposureBetaReplacer(BetaDeltaDollarsMdx owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    // When group 1 is null or empty, the expression comes back with no side filter.
    return CaseWhenSql.withSideCondition("CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT))" , m.group(1));
  }
}
