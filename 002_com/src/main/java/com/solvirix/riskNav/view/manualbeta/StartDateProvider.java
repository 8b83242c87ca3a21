/*
 * Supplies the start date by returning BetaDateRangePanel's default start date on every call.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.Date;

class StartDateProvider implements DateProvider {

	final BetaDateRangePanel owner;

	StartDateProvider(BetaDateRangePanel selectionPanel) {
		this.owner = selectionPanel;
	}

	@Override
	public Date getDate() {
		return BetaDateRangePanel.getDefaultStartDate();
	}
}
