package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.ScenarioValue;
import com.ib.risknav.var.VarSubportfolio;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The on-demand VaR reports of the session, kept by report id for the VaR functions of the cube
 * (read through {@link RiskDatabase#getVarReport(long)}), and the sub-portfolios of each report's
 * scenario in table VarRisk, the VaR cube's rows; written on the update thread.
 */
class VarReportStore {

	private final RiskUpdater updater;

	/** The last VaR reports by report id */
	private final Map<Long, OnDemandVarReport> reportsById = Collections.synchronizedMap(new HashMap<Long, OnDemandVarReport>());

	VarReportStore(RiskUpdater updater) {
		this.updater = updater;
	}

	static final String TABLE_NAME = "VarRisk";

	/**
	 * Prepared on the first save and reused after that.
	 */
	private PreparedStatement insertStatement = null;
	private PreparedStatement deleteStatement = null;

	/** The store starts empty: table VarRisk holds a row per sub-portfolio (contract) of a report's scenario */
	void createTables(boolean cached) {
		DbUtils.recreateTable(this, updater, TABLE_NAME, "DROP TABLE IF EXISTS " + TABLE_NAME,
				"CREATE " + (cached ? "CACHED" : "") + " TABLE " + TABLE_NAME + " (conId INTEGER not null, scenarioId BIGINT not null, "
						+ "pfName VARCHAR(5000) not null, currency VARCHAR(45), value DOUBLE, varHolder DOUBLE)");
		// Empties the reports in memory as well, matching the new, empty table.
		deleteAll();
	}

	/** Drops all reports */
	void deleteAll() {
		reportsById.clear();
	}

	/** Replaces the portfolio's rows by the sub-portfolios of the report's (first) scenario: value, and change in the scenario */
	private void saveRows(OnDemandVarReport report, String label, long reportId) {
		try {
			// Both statements are prepared together, so checking one is enough.
			if (deleteStatement == null) {
				deleteStatement = updater.getConnection().prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE pfName = ?");
				insertStatement = updater.getConnection().prepareStatement("INSERT INTO " + TABLE_NAME + " VALUES (?,?,?,?,?,?)");
			}
			deleteStatement.setString(1, label);
			// The label's old rows are deleted even when the report has no scenario, so stale rows
			// never remain.
			deleteStatement.executeUpdate();
			List<BigDecimal> scenarios = report.getScenarioIdList();
			// Only the first scenario's sub-portfolios are stored; a report with no scenario
			// stores no row.
			List<VarSubportfolio> parts = scenarios.isEmpty() ? null : report.getSubportfolioList(scenarios.get(0));
			if (parts == null) {
				return;
			}
			for (VarSubportfolio part : parts) {
				insertStatement.setInt(1, part.getConid().getConid());
				insertStatement.setLong(2, reportId);
				insertStatement.setString(3, label);
				insertStatement.setString(4, part.getCurrency());
				DbUtils.bindDouble(insertStatement, 5, part.getValue(ScenarioValue.ValueType.Base));
				DbUtils.bindDouble(insertStatement, 6, part.getValue(ScenarioValue.ValueType.ChgAbs));
				insertStatement.addBatch();
			}
			insertStatement.executeBatch();
		} catch (SQLException e) {
			// The report stays in the map even when its rows failed to save.
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Keeps the report under its request's id (the id the panel reads it by), replacing the reports
	 * of the given earlier ids (-1 for none)
	 */
	void loadReport(OnDemandVarReport report, String label, long previousId, long formerId) {
		// Removing -1 does nothing unless a report has that id.
		reportsById.remove(previousId);
		reportsById.remove(formerId);
		long reportId = report.getParams().getId();
		// Put before the rows are saved, so getReport finds the report even if saving fails.
		reportsById.put(reportId, report);
		saveRows(report, label, reportId);
		LogWriter.Info(updater, label, reportId, "OdVar updated");
	}

	/** @return the VaR report with the given id, null if none */
	OnDemandVarReport getReport(long reportId) {
		return reportsById.get(reportId);
	}
}
