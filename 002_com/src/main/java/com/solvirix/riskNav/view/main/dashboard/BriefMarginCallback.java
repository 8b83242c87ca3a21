/*
 * Receives the outcome of a brief margin request and mirrors it onto every dashboard panel
 * registered with the owning BriefMarginSource. Success and error results are deferred through
 * Messages.postToUi, keyed by the owner's request id. Once run, they update each panel and refresh
 * the portfolio's session and view. Request start and end only set or blank the panel headers. The
 * panel list is read from the owner on every call, so panels added later receive later results.
 */
package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.ondemand.MarginReportListener;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionShortcuts;

/** Callback for briefMarginRequest.<br>
 * Displays results and status of the brief margin request in the listening dashboard panels.
 */
public class BriefMarginCallback implements MarginReportListener {

	/**
	 * Supplies both the request id used when posting and the live panel list.
	 */
	final BriefMarginSource owner;
	protected final MeasureFormatSettings model;
	private final Portfolio portfolio;

	public BriefMarginCallback(BriefMarginSource owner, MeasureFormatSettings model, Portfolio portfolio) {
		this.owner = owner;
		this.model = model;
		this.portfolio = portfolio;
	}

	@Override
	public void onBriefMarginSuccess(BriefMarginReport report) {
		// The report is captured by the lambda, and panels change only when the posted task runs.
		Messages.postToUi((Runnable) () -> showReport(report), BriefMarginSource.getRequestId(owner));
	}

	@Override
	public void onBriefMarginError(String responseStatusCode) {
		// The failure is logged with its code and display text before posting, whatever panels
		// exist.
		LogWriter.Warn(this, new Object[]{"Failed brief margin response!", responseStatusCode, MarginResponse.getDisplayText(responseStatusCode)});
		Messages.postToUi((Runnable) () -> showError(responseStatusCode), BriefMarginSource.getRequestId(owner));
	}

	@Override
	public void onRequestStart() {
		// Sets the loading marker at request start; onRequestEnd then clears headers.
		BriefMarginSource.getListeners(owner).forEach(BriefMarginCallback::showLoadingState);
	}

	@Override
	public void onRequestEnd() {
		BriefMarginSource.getListeners(owner).forEach(BriefMarginCallback::clearState);
	}

	/**
	 * The risk session must be a RiskNavFrame, or the cast throws; the session refreshes before
	 * its view.
	 */
	private void refreshPortfolio() {
		RiskNavFrame session = (RiskNavFrame) portfolio.getRiskSession();
		session.refresh();
		session.getView().refresh();
	}

	private static void showLoadingState(AbstractDashboardPanel panel) {
		// BaseDashboardPanel.emptyValue acts as the placeholder header while the request runs.
		panel.setHeader(BaseDashboardPanel.emptyValue);
	}

	private static void clearState(AbstractDashboardPanel panel) {
		panel.setHeader("");
	}

	private void showError(String errorCode) {
		BriefMarginSource.getListeners(owner).forEach(panel -> showErrorTo(errorCode, panel));
	}

	private void showErrorTo(String errorCode, AbstractDashboardPanel panel) {
		// The raw status code becomes the title, not the MarginResponse display text.
		panel.applyTitle(errorCode);
		refreshPortfolio();
	}

	/** update rows with report values.<br>
	 * all rows must be displayed as the result of a BriefMargin operation
	 */
	private void showReport(BriefMarginReport briefMarginReport) {
		BriefMarginSource.getListeners(owner).forEach(panel -> showReportTo(briefMarginReport, panel));
	}

	private void showReportTo(BriefMarginReport briefMarginReport, AbstractDashboardPanel panel) {
		panel.updateValues(model, portfolio, briefMarginReport);
		// Runs once per panel, so two listening panels refresh the session and view twice.
		refreshPortfolio();
		// only snapshot reports register the save shortcut
		if (briefMarginReport.isSnapshot())
			PositionShortcuts.installSaveSnapshotKey(portfolio);
	}
}
