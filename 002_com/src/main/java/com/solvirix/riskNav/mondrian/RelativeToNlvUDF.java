/*
 * Binds the portfolio-relative function to the NET_VALUE total under the name RelativeToNLV,
 * keeping the inherited NaN fallback.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToNlvUDF extends RelativeToPortfolioTotalUDF
  {
  public RelativeToNlvUDF()
    {
    super(PortfolioTotalValueType.NET_VALUE);
    }

  public String getDescription()
    {
    return "Return value relative to the totel net liq val of the portfolio";
    }

  public String getName()
    {
    return "RelativeToNLV";
    }
  }
