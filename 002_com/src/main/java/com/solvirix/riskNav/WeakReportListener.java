package com.solvirix.riskNav;

import com.solvirix.riskNav.model.olap.Report;

import java.lang.ref.WeakReference;

/** Forwards report changes to a weakly referenced listener */
final class WeakReportListener implements ReportListener {
	final WeakReference<ReportListener> reference;
	/** Constructor that takes a {@link WeakReference} to the actual {@link ReportListener} */
	WeakReportListener(WeakReference<ReportListener> reference) {
		this.reference = reference;
	}
	/** Notify a listener that the report of the given view has changed */
	@Override public void onReportChanged(RiskNavView sub, Report subReport) {
		ReportListener host = reference.get();
		// Once the listener is collected, notifications are silently dropped; the wrapper itself
		// stays registered.
		if (host == null)
			return;
		host.onReportChanged(sub, subReport);
	}
}
