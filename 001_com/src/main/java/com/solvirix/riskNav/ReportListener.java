package com.solvirix.riskNav;

import com.solvirix.riskNav.model.olap.Report;

/**
 * 
 * Callback interface to handle report changes.
 * 
 * 
 */
public interface ReportListener {

	/**
	 * Called with the view that changed and its current report.
	 */
	void onReportChanged(ReportView view, Report report);

}
