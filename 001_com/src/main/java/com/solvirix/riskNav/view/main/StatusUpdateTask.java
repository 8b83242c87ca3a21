/*
 * Puts the panel into a failed-margin state: drops the stored report, shows the given message,
 * marks margin as failed and replaces both displayed margin values with empty ones.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.odm.briefmargin.BriefMarginReport;

class StatusUpdateTask implements Runnable {
	StatusUpdateTask( StatusUpdater owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		StatusBarView.setMarginReport ( owner.panel, (BriefMarginReport) null);
		StatusBarView.setStatusMessage( owner.panel, true, message);
		StatusBarView.setMarginFailed( owner.panel, true);
		StatusBarView.setMarginValues( owner.panel, StatusBarView.emptyValue(), StatusBarView.emptyValue(), null, null);
	}


	final String message;
	final StatusUpdater owner;
}
