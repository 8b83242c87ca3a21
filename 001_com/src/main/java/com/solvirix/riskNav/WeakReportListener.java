/*
 * Forwards report changes to a listener held only through a weak reference, so this wrapper does
 * not keep the listener reachable.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.lang.ref.WeakReference;

final class WeakReportListener implements ReportListener {

	final WeakReference<ReportListener> reference;
	WeakReportListener(WeakReference<ReportListener> reference) {
		this.reference = reference;
	}

	@Override
	public void onReportChanged(ReportView view, Report report) {
		ReportListener l = reference.get();
		RiskNavConstants[] guard = RiskNavFrame.getCallGuard();
		// Once the listener has been collected, get returns null and the event is dropped without
		// error.
		if (l != null) {
			l.onReportChanged(view, report);
		}
	}

}
