package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.rdbms.RDBMS.RegularTableNames;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;

/**
 * The portfolio wide views over the tables of all categories, as the portfolio cube reads them:
 * the positions (view_pfrisk), the contracts (view_pfcontract) and the margin sensitivity views.
 */
final class PortfolioLoader {

	/** The columns of a position view, in the order of the category selects (RiskDatabase.positionSelectFor) */
	private static final String RISK_COLUMNS = " (comboConid, longShort, conid, underId, futunderid, islikefut, realUnderId, size, isComboLeg, price, frozenPrice, closePrice, underPrice, currency, conversion, conversionIsNaN, value, valueIsNaN, avgCost, avgCostIsNaN, investmentValue, investmentValueIsNaN, pNl, pNlIsNaN, pNlDay, pNlDayIsNaN, pnlRealized, pnlRealizedIsNaN, pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase, type, pfid, selected)";

	/**
	 * Every select except the cash one ends with this separator; buildSelect cuts the last one off
	 * when no cash select follows.
	 */
	private static final String UNION_ALL = "union all ";

	private PortfolioLoader() {
	}

	/**
	 * Creates the views again (with the cash rows, and the bonds once their table exists: it is
	 * created on their first position); a failing statement is logged, and the rest run only
	 * where errors are ignored
	 */
	static void load(boolean ignoreErrors, Connection connection) {
		// The bond select reads the bonds' risk table, so it is included only once that table
		// exists; otherwise creating the view would fail.
		EnumSet<PortfolioView.Flag> flags = hasBondTable(connection) ? EnumSet.of(PortfolioView.Flag.BONDS, PortfolioView.Flag.CASH)
				: EnumSet.of(PortfolioView.Flag.CASH);
		// A view cannot be created under a name in use, so all drops run before any create. The
		// margin views are dropped before the portfolio views and created after them.
		String[] statements = { "DROP VIEW " + TableNames.MarginSensitivity.getRiskTable() + " IF EXISTS",
				"DROP VIEW " + TableNames.MarginSensitivity.getContractTable() + " IF EXISTS",
				"DROP VIEW " + TableNames.Portfolio.getRiskTable() + " IF EXISTS",
				"DROP VIEW " + TableNames.Portfolio.getContractTable() + " IF EXISTS",
				buildSelect(TableNames.Portfolio.getRiskTable(), null, flags),
				contractViewSql(flags),
				MarginSensitivityTable.portfolioViewSql(),
				MarginSensitivityTable.contractViewSql(false) };
		Statement st = null;
		try {
			st = connection.createStatement();
			for (String sql : statements) {
				try {
					st.execute(sql);
				} catch (SQLException e) {
					LogWriter.Error(PortfolioLoader.class, "Cannot create portfolio view", sql, e);
					// Without ignoreErrors the first failure stops the rest, and views already
					// dropped stay dropped.
					if (!ignoreErrors) return;
				}
			}
		} catch (SQLException e) {
			// Reached only when the statement cannot be created, so nothing ran.
			LogWriter.Error(PortfolioLoader.class, e);
		} finally {
			// Runs on the early return as well.
			DbUtils.close(st);
		}
	}

	/** @return whether the bonds' risk table exists */
	static boolean hasBondTable(Connection connection) {
		// The catalog keeps unquoted names in upper case, so the lookup needs the upper-case name.
		try (ResultSet rs = connection.getMetaData().getTables(null, null, TableNames.Bond.getRiskTable().toUpperCase(), null)) {
			return rs.next();
		} catch (SQLException e) {
			// A failed lookup counts as no table, which leaves the bonds out of the views.
			return false;
		}
	}

	/**
	 * @return the statement creating a position view over the risk tables of the regular
	 *         categories (and the bonds and cash rows as the flags say), the rows of the tables
	 *         limited by the condition (on their own columns) where one is given
	 */
	static String buildSelect(String viewName, String where, EnumSet<PortfolioView.Flag> flags) {
		StringBuilder sb = new StringBuilder("create view ").append(viewName).append(RISK_COLUMNS).append(" as ");
		for (RegularTableNames names : RegularTableNames.values()) {
			sb.append(RiskDatabase.positionSelectFor(names, names.getTabCategory().name(), names.getRiskTable()));
		}
		if (flags.contains(PortfolioView.Flag.BONDS)) {
			// Bond rows are keyed 'B' + conid, the same key as the bond rows of the contract view.
			// The issuer fills the underId column.
			sb.append(" select 'B'+conid, longShort, CONVERT(conid,VARCHAR(45)),issuerId, NULL, NULL, NULL, size, NULL, price,'R', closePrice, NULL, currency,  conversion, conversionIsNaN, value, valueIsNaN, avgCost, avgCostIsNaN, investmentValue, investmentValueIsNaN, pNl,pNlIsNaN,pnlDay,pnlDayIsNaN,pnlRealized,pnlRealizedIsNaN, pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase, TRIM('")
					.append(TabCategory.Bond.name()).append("'),pfid,selected from ").append(TableNames.Bond.getRiskTable()).append(" where (NOT conid = 0) union all ");
		}
		if (flags.contains(PortfolioView.Flag.CASH)) {
			// Cash rows use the cashId text as both comboConid and conid, size as the value, and
			// cashType as the type.
			sb.append(" select CONVERT(cashId,VARCHAR(45)), LS(size), CONVERT(cashId,VARCHAR(45)),NULL,NULL,NULL,NULL,size,NULL,NULL,'R',  NULL, NULL, currency, conversion, conversionIsNaN ,size,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,")
					.append("NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL")
					.append(", cashType,pfid,NULL from ").append(CashTableDao.TABLE_NAME);
		} else {
			// Without cash, everything from the last separator on is cut, so the statement ends
			// with the last select.
			sb.setLength(sb.lastIndexOf(UNION_ALL));
		}
		// String.replace changes every " where (", so the condition applies to each select that
		// has one; the cash select has none and is never filtered. Example: "pfid=3" turns " where
		// (NOT conid = 0)" into " where pfid=3 AND (NOT conid = 0)".
		return where == null ? sb.toString() : sb.toString().replace(" where (", " where " + where + " AND (");
	}

	/** Appends the condition leaving out of the category's contracts those its view shows elsewhere */
	static void appendContractSql(TableNames names, StringBuilder sb) {
		for (RegularTableNames regular : RegularTableNames.values()) {
			// Names are matched by contract table, so RiskMatrix, which uses the Equity contract
			// table, gets the Equity exclusions.
			if (regular.getContractTable().equals(names.getContractTable())) {
				RiskDatabase.appendExclusions(regular, sb);
			}
		}
	}

	/** @return the statement creating the contract view over the contract tables of the regular categories, the bonds (as the flags say) and the cash rows */
	private static String contractViewSql(EnumSet<PortfolioView.Flag> flags) {
		// A constant select with distinct yields one placeholder row, and only when the Equity
		// contract table has a row.
		StringBuilder sb = new StringBuilder("create view ").append(TableNames.Portfolio.getContractTable())
				.append(" (comboConid, conid, s_conid, currency, description, expiry, assetOrder, comboOrder, symbol,underId,futUnderId,futExpiry,bondType,assetType, type, combokey) as \n select distinct '0',0,'0','','',NULL,0,0,'','0',NULL,NULL,'','','', NULL FROM ")
				.append(RegularTableNames.Equity.getContractTable()).append(" \n\nUNION ALL ");
		for (RegularTableNames names : RegularTableNames.values()) {
			sb.append(RiskDatabase.contractSelectFor(names));
		}
		if (flags.contains(PortfolioView.Flag.BONDS)) { // the bond rows of the position view are keyed 'B' + conid
			// The join with the bonds' risk table keeps only bonds that have a position.
			sb.append(" select distinct 'B'+R.conid, R.conid, CONVERT(R.conid,VARCHAR(45)), R.currency, R.description, R.maturity, R.assetOrder, 0, R.symbol, R.issuerId, NULL, NULL, R.cType, R.assetType, TRIM('")
					.append(TabCategory.Bond.name()).append("'), NULL FROM ").append(TableNames.Bond.getContractTable()).append(" R JOIN ")
					.append(TableNames.Bond.getRiskTable()).append(" C ON (C.CONID=R.CONID) \n\nUNION ALL ");
		}
		// The cash select always ends the statement, so it carries no separator.
		return sb.append(" select distinct CONVERT(cashId,VARCHAR(45)),cashId,CONVERT(cashId,VARCHAR(45)),currency,currency,NULL,0,0,'cash',NULL,NULL,NULL,NULL,'RealCash', cashType, null from ")
				.append(CashTableDao.TABLE_NAME).toString();
	}
}
