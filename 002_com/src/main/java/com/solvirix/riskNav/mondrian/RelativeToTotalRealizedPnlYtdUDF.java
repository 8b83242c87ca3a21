/*
 * Binds RelativeToPortfolioTotalUDF to the realized P&L year-to-date total and supplies the name
 * and description it reports.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

public class RelativeToTotalRealizedPnlYtdUDF extends RelativeToPortfolioTotalUDF {

	public RelativeToTotalRealizedPnlYtdUDF() {
		// Siblings differ only in this constant and the two returned strings.
		super(PortfolioTotalValueType.REALIZED_PNL_YTD);
	}

	@Override
	public String getName() {
		return "RelativeToTotalRealizedPnlYtdUDF";
	}

	@Override
	public String getDescription() {
		return "return value relative to the total realized P&L YTD";
	}
}
