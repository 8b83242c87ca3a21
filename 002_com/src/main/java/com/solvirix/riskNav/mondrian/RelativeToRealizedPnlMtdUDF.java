/*
 * Binds the portfolio-relative function to the REALIZED_PNL_MTD total, registered under a name
 * that includes "Total".
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToRealizedPnlMtdUDF extends RelativeToPortfolioTotalUDF
  {
  public RelativeToRealizedPnlMtdUDF()
    {
    super(PortfolioTotalValueType.REALIZED_PNL_MTD);
    }

  @Override
  public String getName()
    {
    return "RelativeToTotalRealizedPnlMtdUDF";
    }

  @Override
  public String getDescription()
    {
    return "return value relative to the total realized P&L MTD";
    }
  }
