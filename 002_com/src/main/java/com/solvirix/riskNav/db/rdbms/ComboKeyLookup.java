package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.mondrian.DSChangeListener;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The portfolios of the risk database: one row per portfolio name and account scope (account,
 * clearing, model) in the Portfolio table, whose id the risk tables keep as pfId. Ids are looked up
 * once and kept; a changed or refreshed table tells the OLAP cache to read the data again.
 */
public class ComboKeyLookup {

	static final String TABLE_NAME = "Portfolio";

	private final RiskDatabase database;
	private final Map<String, Integer> ids = new ConcurrentHashMap<>();
	/** whether the portfolio views were created with the bonds' rows */
	private boolean bondsInViews;
	private PreparedStatement selectStatement = null;
	private PreparedStatement insertStatement = null;
	private PreparedStatement contractsStatement = null;

	ComboKeyLookup(RiskDatabase database) {
		this.database = database;
	}

	/** Creates the Portfolio table */
	void load() {
		ids.clear();
		Statement st = null;
		try {
			st = database.getConnection().createStatement();
			st.execute("DROP TABLE IF EXISTS " + TABLE_NAME);
			st.execute("CREATE TABLE " + TABLE_NAME + " (id IDENTITY not null, portfolio VARCHAR(255) not null, "
					+ "account VARCHAR(255) not null, clearing VARCHAR(255) not null, model VARCHAR(255) not null)");
			st.execute("CREATE UNIQUE INDEX portfolioKey ON " + TABLE_NAME + "(portfolio, account, clearing, model)");
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(st);
		}
	}

	/** @return the id of the portfolio in the scope, adding its row when it is new; -1 on a database error */
	public synchronized int getPortfolioId(String portfolio, AccountScope scope) {
		AccountScope s = AccountScope.nullToAll(scope);
		String account = Strings.notNull(s.getAccount().account());
		String clearing = Strings.notNull(s.getClearing().getClearingName());
		String model = Strings.notNull(s.getAccountFilter().getModelName());
		String key = portfolio + '\u0000' + account + '\u0000' + clearing + '\u0000' + model;
		Integer id = ids.get(key);
		if (id != null) return id;
		try {
			id = select(portfolio, account, clearing, model);
			if (id == null) {
				if (insertStatement == null) {
					insertStatement = database.getConnection().prepareStatement(
							"INSERT INTO " + TABLE_NAME + " (portfolio, account, clearing, model) VALUES (?, ?, ?, ?)");
				}
				insertStatement.setString(1, portfolio);
				insertStatement.setString(2, account);
				insertStatement.setString(3, clearing);
				insertStatement.setString(4, model);
				insertStatement.executeUpdate();
				id = select(portfolio, account, clearing, model);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
		if (id == null) return -1;
		ids.put(key, id);
		return id;
	}

	private Integer select(String portfolio, String account, String clearing, String model) throws SQLException {
		if (selectStatement == null) {
			selectStatement = database.getConnection().prepareStatement(
					"SELECT id FROM " + TABLE_NAME + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?");
		}
		selectStatement.setString(1, portfolio);
		selectStatement.setString(2, account);
		selectStatement.setString(3, clearing);
		selectStatement.setString(4, model);
		ResultSet rs = selectStatement.executeQuery();
		try {
			return rs.next() ? Integer.valueOf(rs.getInt(1)) : null;
		} finally {
			DbUtils.close(rs);
		}
	}

	/** @return ids (as text) of the contracts the portfolio holds */
	public synchronized List<String> lookupContractIds(String portfolio) {
		List<String> result = new ArrayList<>();
		ResultSet rs = null;
		try {
			if (contractsStatement == null) {
				contractsStatement = database.getConnection().prepareStatement(
						"SELECT DISTINCT conId FROM " + TableNames.Portfolio.getRiskTable()
						+ " WHERE conId > 0 AND pfId IN (SELECT id FROM " + TABLE_NAME + " WHERE portfolio = ?)");
			}
			contractsStatement.setString(1, portfolio);
			rs = contractsStatement.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return result;
	}

	/** Values of the risk tables changed: the OLAP cache reads them again */
	public void markChanged() {
		DSChangeListener.setAggregationChanged(true);
	}

	/** Rows were removed, or the bonds' table was created (the portfolio views take its rows then): the OLAP cache reads members and values again */
	public void refresh() {
		if (!bondsInViews && PortfolioLoader.hasBondTable(database.getConnection())) {
			bondsInViews = true;
			PortfolioLoader.load(true, database.getConnection());
		}
		DSChangeListener.setHierarchyChanged(true);
		DSChangeListener.setAggregationChanged(true);
	}

	public static int getPortfolioId(ConnectionSource source, String portfolio, AccountScope scope) {
		return source.getPooledResource().getPortfolioId(portfolio, scope);
	}
}
