/*
 * Binds the portfolio-relative function to the MTM_PNL_MTD total; the registered name includes
 * "Total", unlike the class name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToMtmPnlMtdUDF extends RelativeToPortfolioTotalUDF
  {
  public RelativeToMtmPnlMtdUDF()
    {
    super(PortfolioTotalValueType.MTM_PNL_MTD);
    }

  public String getName()
    {
    return "RelativeToTotalMtmPnlMtdUDF";
    }

  public String getDescription()
    {
    return "return value relative to the grand total MTM P&L MTD";
    }
  }
