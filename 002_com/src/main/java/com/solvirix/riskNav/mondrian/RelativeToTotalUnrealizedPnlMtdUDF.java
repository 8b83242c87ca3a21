/*
 * Binds RelativeToPortfolioTotalUDF to the unrealized P&L month-to-date total and supplies the
 * name and description it reports.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToTotalUnrealizedPnlMtdUDF extends RelativeToPortfolioTotalUDF {
	
	public RelativeToTotalUnrealizedPnlMtdUDF () {
		// This total type is what sets it apart from the year-to-date variant.
		super(PortfolioTotalValueType.UNREALIZED_PNL_MTD);
	}
	
	@Override
	public String getName() {
		return "RelativeToTotalUnrealizedPnlMtdUDF";
	}
	
	@Override
	public String getDescription() {
		return "return value relative to the total unrealized P&L MTD";
	}
}
