/*
 * Supplies the end date by returning BetaDateRangePanel's current date on every call.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.Date;

class EndDateProvider implements DateProvider {

	final BetaDateRangePanel owner;

	EndDateProvider(BetaDateRangePanel betaDateRangePanel) {
		this.owner = betaDateRangePanel;
	}

	@Override
	public Date getDate() {
		return BetaDateRangePanel.getCurrentDate();
	}
}
