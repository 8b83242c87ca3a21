package com.solvirix.riskNav.model.olap;

/**
 * What holds the report shown in a window; the column sets its tabs may share.
 */
public interface ReportHolder {

	/** Column sets shared between reports: all regular product tabs, or all risk-by reports. */
	enum SharedColumns {
		RegularTabs, RiskByReports
	}

	/**
	 * The report held for the window.
	 */
	Report getReport();
}
