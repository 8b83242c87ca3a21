/*
 * Owns one brief margin request for a portfolio and exposes its latest report as a Supplier and as
 * a value with currency. The constructor builds a BriefMarginCallback that points back at this
 * instance and registers it with MarginRequestHandle under the request id. destroy releases that
 * same id and callback pair. Dashboard panels register through addListener; the callback reads
 * that list to push results, and notifyListeners toggles the panels' row visibility after relevant
 * portfolio events.
 */
package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Destroyable;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.ondemand.MarginRequestHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;

import riskfeed.api.ValueWithCurrencyITF;

public class BriefMarginSource implements Supplier<BriefMarginReport>, Destroyable {

	private final long requestId;
	private final BriefMarginCallback callback;
	private MarginRequestHandle briefMarginRequest;
	/**
	 * The callback reads this list directly through getListeners; there is no duplicate check, so
	 * a panel added twice is notified twice.
	 */
	private Collection<AbstractDashboardPanel> listeners = new ArrayList<>(2);

	public BriefMarginSource(long requestId, Portfolio portfolio) {
		this.requestId = requestId;
		this.callback = new BriefMarginCallback(this, MeasureFormatSettings.fromRiskSession(portfolio), portfolio);
		this.briefMarginRequest = MarginRequestHandle.create(this.requestId, callback, portfolio);
	}

	public void onPortfolioChanged(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {
		// Only resume, position removal, size change, resolve and reset events reach the panels;
		// any other event leaves row visibility as it was.
		if (PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events, PortfolioListenerIf.PoEvent.PF_RESUMED,
				PortfolioListenerIf.PoEvent.POSITION_REMOVED, PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED,
				PortfolioListenerIf.PoEvent.RESOLVED, PortfolioListenerIf.PoEvent.RESETED)) {
			notifyListeners();
		}
	}

	public void setSuspended(boolean suspend) {
		briefMarginRequest.setSuspended(suspend);
	}

	@Override
	public BriefMarginReport get() {
		return briefMarginRequest.getReport();
	}

	public ValueWithCurrencyITF getBriefMarginValue() {
		// Gives null when there is no report yet or the report is invalid.
		return toValue(briefMarginRequest.getReport());
	}

	public boolean hasExcludedConids() {
		BriefMarginReport report = briefMarginRequest.getReport();
		// Having no report yet counts as having no excluded entries.
		return report != null ? report.getExcludedConidCount() > 0 : false;
	}

	@Override
	public void destroy() {
		MarginRequestHandle.release(requestId, callback);
	}

	/** converts the report to a value with currency. Use briefMarginRequest.getReport() to query the original report */
	public static ValueWithCurrencyITF toValue(BriefMarginReport briefMarginReport) {
		// A null or invalid report yields null rather than a zero amount.
		if (briefMarginReport == null ? true : !briefMarginReport.isValid())
			return null;
		// Only the initial part of the total margin is used; the timestamp and currency come from
		// the same report.
		Double value = briefMarginReport.getTotalMargin().getInitial();
		String timeStamp = briefMarginReport.getTimeStamp();
		Currency currency = briefMarginReport.getTotalMargin().getCurrency();

		return new BriefMarginValue(value, timeStamp, currency);
	}

	public void notifyListeners() {
		// Rows show if a report exists or the handle reports a change; with no report and no
		// change, every panel hides its rows.
		boolean notifyAll = briefMarginRequest.getReport() != null || briefMarginRequest.hasChanged();
		listeners.forEach(listener -> notifyListener(notifyAll, listener));
	}

	public void addListener(AbstractDashboardPanel panel) {
		listeners.add(panel);
	}

	private static void notifyListener(boolean hasData, AbstractDashboardPanel listener) {
		listener.setRowsVisible(hasData);
	}

	/**
	 * These static accessors let BriefMarginCallback read its owner's private request id and panel
	 * list.
	 */
	static long getRequestId(BriefMarginSource source) {
		return source.requestId;
	}

	static Collection<AbstractDashboardPanel> getListeners(BriefMarginSource source) {
		return source.listeners;
	}

}
