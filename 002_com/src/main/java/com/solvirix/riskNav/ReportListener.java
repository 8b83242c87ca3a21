package com.solvirix.riskNav;

import com.solvirix.riskNav.model.olap.Report;

/** Listener for report changes of a {@link RiskNavView} */
public interface ReportListener {
	/** Notify a listener that the report of the given view has changed */
	void onReportChanged(RiskNavView sub, Report subReport);
}
