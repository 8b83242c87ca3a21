/*
 * Renders exposure times beta per contract times conversion as SQL, NULL where size is zero.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class ExposureBetaConvReplacer extends AbstractCaptionPart
{
  final BetaDeltaDollarsMdx owner;


  ExposureBetaConvReplacer(BetaDeltaDollarsMdx owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    // A non-empty group 1 adds a sign test on size: "Short" means below zero, anything else above
    // zero.
    return CaseWhenSql.withSideCondition("CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT * FACT_TABLE.CONVERSION))" , m.group(1));
  }
}
