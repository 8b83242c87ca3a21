/*
 * Runs the relative-to-total function against the portfolio total of type UNREALIZED_PNL_YTD, and
 * gives getName, the function name MDX queries call, plus a description.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

/**
 * Relative to total (portfolio level) Unrealized P&L YTD.
 */
public class RelativeToTotalUnrealizedPnlYtdUdf extends RelativeToTotalUdf {

  public RelativeToTotalUnrealizedPnlYtdUdf() {
    super(PortfolioTotalValueType.UNREALIZED_PNL_YTD);
  }

  @Override
  public String getName() {
    return "RelativeToTotalUnrealizedPnlYtdUDF";
  }

  @Override
  public String getDescription() {
    return "return value relative to the total unrealized P&L YTD";
  }

}
