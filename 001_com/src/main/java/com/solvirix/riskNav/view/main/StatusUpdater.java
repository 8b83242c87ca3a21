package com.solvirix.riskNav.view.main;

import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.ReportCallback;
import com.solvirix.riskNav.util.Messages;

/**
 * Callback of the status bar's brief margin request: the answer is kept as the result and shown on
 * the UI thread, a rejection shows its message.
 */
class StatusUpdater implements ReportCallback<Object, BriefMarginReport> {

	StatusUpdater( StatusBarView panel, Portfolio portfolio) {
		this.panel = panel;
		this.portfolio = portfolio;
	}

	@Override
	public void onResult( Object params, BriefMarginReport report) {
		// Stored before the UI task is queued, so getResult already holds this answer when the
		// task runs. The field is volatile, so a write from the callback thread is seen by the UI
		// thread.
		result = new Result( report);
		Messages.invokeLater( new ReportUpdateTask( this, report));
	}

	@Override
	public void onError( Object params, String message) {
		// After a rejection getResult returns null rather than the previous answer.
		result = null;
		Messages.invokeLater( new StatusUpdateTask( this, message));
	}

	static Result getResult( StatusUpdater owner) {
		return owner.result;
	}

	/** a margin answer: the report and the number of positions it left out */
	static class Result {
		Result( BriefMarginReport report) {
			this.report = report;
		}

		BriefMarginReport getReport() {
			return report;
		}

		int getCount() {
			// A missing report counts as no excluded positions.
			return report == null ? 0 : report.getExcludedConidCount();
		}

		private final BriefMarginReport report;
	}

	final StatusBarView panel;
	final Portfolio portfolio;
	private volatile Result result;
}
