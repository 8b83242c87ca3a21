/*
 * Runs the relative-to-total function against the portfolio total of type REALIZED_PNL_MTD, and
 * gives getName, the function name MDX queries call, plus a description.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

/**
 * Relative to total (portfolio level) Realized P&L MTD.
 */
public class RelativeToTotalRealizedPnlMtdUdf extends RelativeToTotalUdf {

  public RelativeToTotalRealizedPnlMtdUdf() {
    super(PortfolioTotalValueType.REALIZED_PNL_MTD);
  }

  @Override
  public String getName() {
    return "RelativeToTotalRealizedPnlMtdUDF";
  }

  @Override
  public String getDescription() {
    return "return value relative to the total realized P&L MTD";
  }

}
