/*
 * Stores on-demand margin sensitivity results per contract, portfolio and report in one table, and
 * builds the SQL for two views that read it. saveReport clears a portfolio's rows, writes one
 * batched row per contract that has sensitivity data, and then keeps the parsed report in an
 * in-memory map that getReport reads. The update methods change sizes or blank margins in place
 * for one contract or a whole portfolio. Each write statement is prepared on first use from the
 * connection source and reused after that. SQL errors are logged and not thrown, so callers get no
 * failure signal.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.ondemand.ContractSensitivityChange;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MarginSensitivityTable {

	/**
	 * Name of the physical table; the two view names below come from TableNames and are created by
	 * portfolioViewSql and contractViewSql.
	 */
	public static final String marginTableName = "MrgnSens";
	public static final String riskTableName = TableNames.MarginSensitivity.getRiskTable();
	public static final String contractTableName = TableNames.MarginSensitivity.getContractTable();
	protected ConnectionSource database = null;
	/**
	 * These statements are prepared on first use and kept for later calls, so each stays bound to
	 * the connection it was first prepared on.
	 */
	private PreparedStatement insertStatement = null;
	private PreparedStatement deletePortfolioStatement = null;
	private PreparedStatement renamePortfolioStatement = null;
	private PreparedStatement deleteAllStatement = null;
	private PreparedStatement updateSizeChangeStatement = null;
	private PreparedStatement updateSizeStatement = null;
	private PreparedStatement clearMarginsStatement = null;

	/**
	 * Remember the last margin reports by report id
	 */
	private final Map<Long, MarginSensitivityParser> reportsById = Collections
			.synchronizedMap(new HashMap<Long, MarginSensitivityParser>());

	public MarginSensitivityTable(ConnectionSource database) {
		this.database = database;
	}

	public void createTables(boolean cached) {
		String drop = "DROP TABLE IF EXISTS " + marginTableName;
		// Suffix for the constraint and index names, mixing this instance's hash code with the
		// current time so the names differ between instances and calls.
		long random = Math.abs(this.hashCode() * (System.currentTimeMillis()));
		String cacheStr = cached ? "CACHED" : "";
		// Columns are the key parts conId, pfName and reportId, the position size, and for each
		// direction the size change and the initial and maintenance margins. The primary key
		// allows one row per contract, portfolio and report.
		String createMargins = new StringBuilder()
				.append("CREATE ").append(cacheStr).append(" TABLE ").append(marginTableName)
				.append(" (" + "conId INTEGER not null, ") // the key is built
															// from the conid,
															// the PF name and
															// the report id
				.append("size DOUBLE, ").append("sizeChangeUp DOUBLE, ").append("initMarginUp DOUBLE, ")
				.append("maintMarginUp DOUBLE, ").append("sizeChangeDown DOUBLE, ").append("initMarginDown DOUBLE, ")
				.append("maintMarginDown DOUBLE, ").append("reportId INTEGER not null, ")
				.append("pfName VARCHAR(5000) not null, ").append("CONSTRAINT marginKey").append(random)
				.append(" PRIMARY KEY (conId, pfName, reportId)" + ")")
				.toString();
		String index1 = new StringBuilder().append("CREATE INDEX marginConId").append(random).append(" ON ")
				.append(marginTableName).append("(conId)").toString();
		String index2 = new StringBuilder().append("CREATE INDEX marginReportId").append(random).append(" ON ")
				.append(marginTableName).append("(reportId)").toString();
		// Hands the drop, the create and both index statements to DbUtils.recreateTable for this
		// table.
		DbUtils.recreateTable(this, database, marginTableName, drop, createMargins, index1, index2);
	}

	/**
	 * Save the margins of the report for the portfolio, replacing its previous
	 * ones
	 * 
	 * @param report
	 * @param pfName
	 */
	public void saveReport(MarginSensitivityParser report, String pfName, long reportId) {
		// Delete content for this report and add the new (if any)
		deletePortfolio(pfName);
		// The portfolio's old rows are deleted before the statement is prepared, so if preparation
		// fails the portfolio is left with no rows and the report is not cached.
		try {
			if (insertStatement == null)
				insertStatement = database.getConnection().prepareStatement(
						"INSERT INTO " + marginTableName + " VALUES (?,?,?,?,?,?,?,?,?,?)");
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
			return;
		}
		// Save the latest information
		long sourceTime = report.getSourceTime();
		// update turns true once any row is batched; counter counts batched rows for the log line
		// only.
		boolean update = false;
		int counter = 0;
		// Contracts without a margin map are skipped, and a missing position size is stored as
		// NULL. Increased fills the Up columns and Decreased the Down columns.
		for (ContractID cid : report.getSegmentIds()) {

			Double size = report.getPositionSize(cid);
			Map<PositionChangeDirection, ContractSensitivityChange> sensitivity = report.getMarginsByDirection(cid);
			if (sensitivity == null)
				continue;
			boolean added = addInsertBatch(cid, size, pfName, sourceTime,
					sensitivity.get(PositionChangeDirection.Increased),
					sensitivity.get(PositionChangeDirection.Decreased));
			if (added) {
				update = true;
				counter++;
			}
		}

		// Nothing is executed when no row was batched, for example a report with no segment ids;
		// in both branches the report is still cached afterwards.
		if (update) {
			try {
				// A failed batch is only logged, and by this point the portfolio's earlier rows
				// are already deleted.
				insertStatement.executeBatch();
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}
			LogWriter.Info(this, pfName, report.getSourceTime(), "OdMargin updated", counter);
		} else {
			LogWriter.Info(this, pfName, report.getSourceTime(), "Ignored empty or bad OdMargin", counter);
		}
		cacheReport(report, reportId); // Cache the report by its id
	}

	/**
	 * Cache the given report for later reference, replacing the one with the
	 * given id
	 * 
	 * @param report
	 */
	private void cacheReport(MarginSensitivityParser report, long reportId) {
		// Drops any entry under the caller's id, where -1 means none, then stores the report under
		// its source time. That is the same value written to the reportId column, so getReport
		// finds the report by it.
		if (reportId != -1L) {
			reportsById.remove(reportId);
		}
		reportsById.put(report.getSourceTime(), report);
	}

	/**
	 * Return the cached margin report with the given id
	 */
	public MarginSensitivityParser getReport(long reportId) {
		// Returns null when no report is cached under this key.
		return reportsById.get(reportId);
	}

	/**
	 * Binds the ten columns in table order and adds one row to the insert batch. It returns false
	 * if any bind fails, which leaves that row out of the batch. A missing direction writes NULL
	 * into its three columns.
	 */
	private boolean addInsertBatch(ContractID cid, Double size, String pfName, long sourceTime,
			ContractSensitivityChange increasedSens, ContractSensitivityChange decreasedSens) {
		boolean update = false;
		int index = 1;
		try {
			insertStatement.setInt(index++, cid.getConid());
			DbUtils.setNullableDouble(insertStatement, index++, size);
			if (increasedSens != null) {
				insertStatement.setDouble(index++, increasedSens.getSizeChange());
				DbUtils.setNullableDouble(insertStatement, index++, increasedSens.getInitial());
				DbUtils.setNullableDouble(insertStatement, index++, increasedSens.getMaintenance());
			} else {
				DbUtils.setNullableDouble(insertStatement, index++, null);
				DbUtils.setNullableDouble(insertStatement, index++, null);
				DbUtils.setNullableDouble(insertStatement, index++, null);
			}
			if (decreasedSens != null) {
				insertStatement.setDouble(index++, decreasedSens.getSizeChange());
				DbUtils.setNullableDouble(insertStatement, index++, decreasedSens.getInitial());
				DbUtils.setNullableDouble(insertStatement, index++, decreasedSens.getMaintenance());
			} else {
				DbUtils.setNullableDouble(insertStatement, index++, null);
				DbUtils.setNullableDouble(insertStatement, index++, null);
				DbUtils.setNullableDouble(insertStatement, index++, null);
			}

			insertStatement.setLong(index++, sourceTime);
			insertStatement.setString(index++, pfName);
			insertStatement.addBatch();
			update = true;
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
		return update;
	}

	/**
	 * Removes the portfolio's rows for every report id and logs how many were deleted.
	 */
	public void deletePortfolio(String pfName) {
		try {
			if (deletePortfolioStatement == null) {
				deletePortfolioStatement = database.getConnection()
						.prepareStatement("DELETE FROM " + marginTableName + " WHERE pfName = ? ");
			}
			deletePortfolioStatement.setString(1, pfName);
			int cnt = deletePortfolioStatement.executeUpdate();
			LogWriter.Info(this, pfName, "OdMargin removed", cnt);
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Moves every row of the old portfolio name to the new one and logs the count, which is zero
	 * when the old name has no rows.
	 */
	public void renamePortfolio(String oldName, String newName) {
		try {
			if (renamePortfolioStatement == null) {
				renamePortfolioStatement = database.getConnection()
						.prepareStatement("UPDATE " + marginTableName + " SET pfName = ? WHERE pfName = ? ");
			}
			renamePortfolioStatement.setString(1, newName);
			renamePortfolioStatement.setString(2, oldName);
			int cnt = renamePortfolioStatement.executeUpdate();
			LogWriter.Info(this, "OdMarginSens renamed", oldName, newName, cnt);
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Empties the table; the reports cached in memory are kept.
	 */
	public void deleteAll() {
		try {
			if (deleteAllStatement == null)
				deleteAllStatement = database.getConnection().prepareStatement("DELETE FROM " + marginTableName);
			deleteAllStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * @return SQL select for margin data, referencing portfolio
	 */
	public static String portfolioViewSql() {
		// The first part pairs each margin row with that portfolio's risk data, summed or maxed
		// per contract and portfolio, and adds a constant 1 as counter. The second part adds every
		// other position of a portfolio that has margin rows, with NULL margin columns and summed
		// size. It skips contracts whose CONID is not above zero, cash contracts from the forex
		// table, and pairs already in the margin table. Because of the grouping by REPORTID, such
		// a position appears once for each distinct report id of its portfolio.
		String sql = "CREATE VIEW " + riskTableName
				+ " (conId, underId, isComboLeg, value, valueisnan, conversion, conversionisnan,  size, sizechangeUp, initmarginUp,"
				+ " maintmarginUp, sizechangeDown, initmarginDown, maintmarginDown, pfname, reportid, counter, currency)"
				+ " as " + " (" + "select L.conId, L.underId, L.isComboLeg, L.value, L.valueisnan, L.conversion, "
				+ "L.conversionisnan, size, sizechangeUp, initmarginUp, maintmarginUp, sizechangeDown, initmarginDown, "
				+ "maintmarginDown, pfname, reportid, 1, currency from " + marginTableName + " join "
				+ " (select CONID, max(underid) as underId, max(iscomboleg) as isComboLeg, sum(value) as value, "
				+ "max(valueisnan) as valueisnan, max(conversion) as conversion, max(conversionisnan) as conversionisnan,"
				+ "  portfolio, max(currency) as currency FROM " + TableNames.Portfolio.getRiskTable()
				+ " join " + "Portfolio" + " P on P.ID = PFID group by conid, portfolio) L"
				+ " on L.CONID = " + marginTableName + ".CONID" + "  WHERE L.portfolio=" + marginTableName + ".pfname)"

				+ " union all\n" + " (select V.conId, max(V.underId), max(V.isComboLeg), sum(V.value), max(V.valueisnan),"
				+ " max(V.conversion), max(V.conversionisnan), sum(V.size), NULL, NULL, NULL, NULL, NULL, NULL,"
				+ " P.PORTFOLIO, M.reportid, 1,  MAX(currency) as currency "

				+ "  FROM " + TableNames.Portfolio.getRiskTable() + " V " + "JOIN " + "Portfolio"
				+ " P ON (V.PFID = P.ID)  " + "JOIN (select distinct reportid, pfname from " + marginTableName
				+ ") M ON (M.pfname = P.Portfolio)" + " WHERE V.CONID > 0 AND  "

				+ "NOT (CONID IN (select convert(CONID,VARCHAR(45)) FROM " + TableNames.Forex.getContractTable()
				+ " where assetType = 'CASH')) AND  " + "NOT ((V.CONID, P.PORTFOLIO) IN "
				+ "(SELECT DISTINCT convert(CONID, VARCHAR(45)), PFNAME FROM " + marginTableName + "))" + "    "

				+ "group by CONID, PFID, PORTFOLIO, " + "REPORTID" + ")";
		return sql;
	}

	/**
	 * @return SQL select for getting all contracts (for component contract lookup)
	 */
	public static String contractViewSql(boolean includeBonds) {

		// Contracts in the regular product portfolio tabs
		StringBuilder sb = new StringBuilder("create view ");
		// Columns of the view; each branch of the union returns them in this order, with type set
		// to the trimmed name of the tab category.
		sb.append(contractTableName);
		sb.append(" (conid, currency, description, assetOrder, symbol, underId, type) as\n");
		for (TabCategory productPortfolio : TabCategory.REGULAR_PRODUCT_PORTFOLIO_TABS) {
			// Bonds are left to the branch below, which takes its symbol from the issuer name.
			if (productPortfolio == TabCategory.Bond) continue; // the bonds follow below
			TableNames names = TableNames.of(productPortfolio);
			String productType = productPortfolio.name();
			String contractTable = names.getContractTable();
			sb.append(" select distinct conid, currency, description, assetOrder, symbol, CONVERT(underId,VARCHAR(45)), TRIM('")
					.append(productType).append("') FROM ").append(contractTable);
			// PortfolioLoader appends its own SQL to this branch before the union keyword is
			// added.
			PortfolioLoader.appendContractSql(names, sb);
			// Every branch ends with UNION ALL, so the statement is only complete once the bond
			// select follows or the trailing keyword is cut.
			sb.append("\nUNION ALL");
		}
		// Bond contracts, with the issuer name as symbol
		if (includeBonds) {
			// With bonds, this select completes the last UNION ALL. Without bonds, only the
			// keyword's characters are cut, which leaves the newline before it at the end of the
			// text.
			sb.append(
					" select distinct conid, b.currency, b.description, b.assetOrder, i.name, b.issuerId, TRIM('")
					.append(TabCategory.Bond.name()).append("') from (").append(TableNames.Bond.getContractTable())
					.append(" b join ").append("Issuer")
					.append(" i on (b.issuerId = i.issuerId))");
		} else {
			// remove last UNION ALL
			sb.setLength(sb.length() - "UNION ALL".length());
		}

		return sb.toString();
	}

	/**
	 * Update the size changes of a position
	 * 
	 * @param cid
	 * @param sizeChangeUp
	 * @param sizeChangeDown
	 */
	public void updateSizeChange(ContractID cid, String pfname, int sizeChangeUp, int sizeChangeDown) {
		// Sets both size-change columns for the contract in the portfolio on every report row, and
		// leaves size and margins as they are. If no row matches, the table is unchanged.
		try {
			if (updateSizeChangeStatement == null)
				updateSizeChangeStatement = database.getConnection()
						.prepareStatement("UPDATE " + marginTableName + " SET sizechangeUp = ?, sizechangeDown = ? "
								+ " WHERE conid = ? AND pfname = ?");
			int index = 1;
			updateSizeChangeStatement.setInt(index++, sizeChangeUp);
			updateSizeChangeStatement.setInt(index++, sizeChangeDown);
			updateSizeChangeStatement.setInt(index++, cid.getConid());
			updateSizeChangeStatement.setString(index++, pfname);
			updateSizeChangeStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}

	}

	/**
	 * Update the margin position size
	 * 
	 * @param cid
	 * @param pfname
	 * @param size
	 */
	public void updateSize(ContractID cid, String pfname, BigDecimal size) {
		// In one statement, sets the new size and blanks the four margin columns on every report
		// row of this contract and portfolio. The size changes are kept.
		try {
			if (updateSizeStatement == null)
				updateSizeStatement = database
						.getConnection().prepareStatement(
								"UPDATE " + marginTableName + " SET size = ?, initmarginUp = NULL, maintmarginUp = NULL, "
										+ " initmarginDown = NULL, maintmarginDown = NULL WHERE conid = ? AND pfname = ?");
			updateSizeStatement.setBigDecimal(1, size);
			updateSizeStatement.setInt(2, cid.getConid());
			updateSizeStatement.setString(3, pfname);
			updateSizeStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Clear all of the margins in the given portfolio
	 * 
	 * @param pfname
	 */
	public void clearMargins(String pfname) {
		// Blanks all margins of the portfolio but keeps sizes and size changes, so the rows still
		// appear in the risk view with NULL margins.
		try {
			if (clearMarginsStatement == null)
				clearMarginsStatement = database.getConnection()
						.prepareStatement("UPDATE " + marginTableName + " SET initmarginUp = NULL, maintmarginUp = NULL, "
								+ "initmarginDown = NULL, maintmarginDown = NULL WHERE pfname = ?");
			clearMarginsStatement.setString(1, pfname);
			clearMarginsStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

}
