/*
 * Runs the relative-to-total function against the portfolio total of type REALIZED_PNL_YTD, and
 * gives getName, the function name MDX queries call, plus a description.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

/**
 * Relative to total (portfolio level) Realized P&L YTD.
 */
public class RelativeToTotalRealizedPnlYtdUdf extends RelativeToTotalUdf {

  public RelativeToTotalRealizedPnlYtdUdf() {
    super(PortfolioTotalValueType.REALIZED_PNL_YTD);
  }

  @Override
  public String getName() {
    return "RelativeToTotalRealizedPnlYtdUDF";
  }

  @Override
  public String getDescription() {
    return "return value relative to the total realized P&L YTD";
  }

}
