/*
 * Mondrian function that divides a value by the portfolio's MTM_PNL_YTD total; every step of
 * evaluation is inherited from RelativeToTotalUdf.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToMtmPnlYtdUdf extends RelativeToTotalUdf {

	public RelativeToMtmPnlYtdUdf() {
		super(PortfolioTotalValueType.MTM_PNL_YTD);
	}
	
	@Override
	public String getName() {
		return "RelativeToTotalMtmPnlYtdUDF";
	}

	@Override
	public String getDescription() {
		return "return value relative to the grand total MTM P&L YTD";
	}

}
