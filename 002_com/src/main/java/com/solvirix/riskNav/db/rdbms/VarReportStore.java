package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The on-demand VaR reports of the session, kept by report id for the VaR functions of the cube
 * (read through {@link RiskDatabase#getVarReport(long)}); written on the update thread.
 */
class VarReportStore {

	private final RiskUpdater updater;

	/** The last VaR reports by report id */
	private final Map<Long, OnDemandVarReport> reportsById = Collections.synchronizedMap(new HashMap<Long, OnDemandVarReport>());

	VarReportStore(RiskUpdater updater) {
		this.updater = updater;
	}

	/** The store starts empty; its reports live in memory, the cube reads their values through its functions */
	void createTables(boolean cached) {
		deleteAll();
	}

	/** Drops all reports */
	void deleteAll() {
		reportsById.clear();
	}

	/**
	 * Keeps the report under its request's id (the id the panel reads it by), replacing the reports
	 * of the given earlier ids (-1 for none)
	 */
	void loadReport(OnDemandVarReport report, String label, long previousId, long formerId) {
		reportsById.remove(previousId);
		reportsById.remove(formerId);
		long reportId = report.getParams().getId();
		reportsById.put(reportId, report);
		LogWriter.Info(updater, label, reportId, "OdVar updated");
	}

	/** @return the VaR report with the given id, null if none */
	OnDemandVarReport getReport(long reportId) {
		return reportsById.get(reportId);
	}
}
