/*
 * Mondrian function that divides a value by the portfolio's MTM_PNL_MTD total, reusing
 * RelativeToTotalUdf for arguments, lookup and fallbacks.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToMtmPnlMtdUdf extends RelativeToTotalUdf {

	public RelativeToMtmPnlMtdUdf() {
		super(PortfolioTotalValueType.MTM_PNL_MTD);
	}
	
	@Override
	public String getName() {
		return "RelativeToTotalMtmPnlMtdUDF";
	}
	
	@Override
	public String getDescription() {
		return "return value relative to the grand total MTM P&L MTD";
	}
}
