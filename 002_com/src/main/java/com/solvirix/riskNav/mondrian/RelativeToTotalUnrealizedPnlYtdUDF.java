/*
 * Binds RelativeToPortfolioTotalUDF to the unrealized P&L year-to-date total and supplies the name
 * and description it reports.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToTotalUnrealizedPnlYtdUDF extends RelativeToPortfolioTotalUDF {
	
	public RelativeToTotalUnrealizedPnlYtdUDF() {
		// This total type is what sets it apart from the month-to-date variant.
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
