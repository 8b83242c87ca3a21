/*
 * Runs the relative-to-total function against the portfolio total of type UNREALIZED_PNL_MTD, and
 * gives getName, the function name MDX queries call, plus a description.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

/**
 * Relative to total (portfolio level) Unrealized P&L MTD.
 */
public class RelativeToTotalUnrealizedPnlMtdUdf extends RelativeToTotalUdf {

  public RelativeToTotalUnrealizedPnlMtdUdf() {
    super(PortfolioTotalValueType.UNREALIZED_PNL_MTD);
  }

  @Override
  public String getName() {
    return "RelativeToTotalUnrealizedPnlMtdUDF";
  }

  @Override
  public String getDescription() {
    return "return value relative to the total unrealized P&L MTD";
  }

}
