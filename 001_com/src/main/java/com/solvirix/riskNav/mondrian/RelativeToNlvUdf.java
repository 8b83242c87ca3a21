/*
 * Mondrian function that divides a value by the portfolio's NET_VALUE total, with all evaluation
 * inherited from RelativeToTotalUdf.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToNlvUdf extends RelativeToTotalUdf {

	public RelativeToNlvUdf() {
		super(PortfolioTotalValueType.NET_VALUE);
	}
	
	@Override
	public String getName() {
		return "RelativeToNLV";
	}
	
	@Override
	public String getDescription() {
		return "Return value relative to the totel net liq val of the portfolio";
	}
}
