package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavSettings;

/**
 * Selects the report saved in the settings for the owner's tab, unless one is loaded
 * already.
 */
class ReportSelectTask implements Runnable {

	final RiskNavSettings selector;
	final OlapModel owner;

	ReportSelectTask(final OlapModel o, final RiskNavSettings selector) {
		this.owner = o;
		this.selector = selector;
	}

	@Override
	public void run() {
		// a report that is already loaded keeps its selection
		if (OlapModel.getLoadedReport(owner) != null) {
			return;
		}

		// Setting the combo box item is what triggers loading, so this runs only when no report is
		// loaded.
		final ReportId reportId = selector.getReportIdFor(owner.getTabCategory());
		owner.getComponentFactory().getReportCombo().setSelectedItem(reportId);
	}
}
