/*
 * Applies a finished margin report: stores it on the panel, rebuilds the margin info from the
 * owner's portfolio, then sets the count from the owner's current result.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.odm.briefmargin.BriefMarginReport;

class ReportUpdateTask implements Runnable {
	ReportUpdateTask( StatusUpdater owner, BriefMarginReport r) {
		this.owner = owner;
		report = r;
	}

	@Override
	public void run() {
		StatusBarView.setMarginReport ( owner.panel, report);
		StatusBarView.updateMarginInfo( owner.panel, owner.portfolio);
		StatusBarView.setCount( owner.panel, StatusUpdater.getResult( owner).getCount() );
	}

	final StatusUpdater owner;
	final BriefMarginReport report;
}
