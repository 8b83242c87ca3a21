/*
 * Runnable that loads an OnDemandVarReport for an id through the updater's portfolio store. It
 * passes the stored source and a fixed -1L as the third argument.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.risknav.var.OnDemandVarReport;

/**
 * Load a report row.
 */
class ReportLoadTask implements Runnable {
	private final OnDemandVarReport report;
	private final String id;
	private final long source;
	private final RiskUpdater updater;

	ReportLoadTask(RiskUpdater updater, OnDemandVarReport report, String id, long source) {
		this.updater = updater;
		this.report = report;
		this.id = id;
		this.source = source;
	}

	@Override
	public void run() {
		updater.portfolioStore.loadReport(report, id, -1L, source);
	}
}
