/*
 * Binds the portfolio-relative function to the MTM_PNL_YTD total; the registered name includes
 * "Total", unlike the class name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToMtmPnlYtdUDF extends RelativeToPortfolioTotalUDF
  {
  public RelativeToMtmPnlYtdUDF()
    {
    super(PortfolioTotalValueType.MTM_PNL_YTD);
    }

  public String getName()
    {
    return "RelativeToTotalMtmPnlYtdUDF";
    }

  public String getDescription()
    {
    return "return value relative to the grand total MTM P&L YTD";
    }
  }
