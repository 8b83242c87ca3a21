/*
 * Runs one parameterized query per table name for a given id, turns each result set into a T
 * through readRow, and merges the parts with combine. Subclasses build the statements in
 * prepareStatements, keyed by table name in the shared statements map. load calls
 * prepareStatements whenever that map and the name set differ in size. A failed query has its
 * statement dropped and closed, and the field result keeps the last successfully combined value.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.PortfolioTotalValueType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Load rows for an id from one or more tables and combine the results.
 */
abstract class CachedTableLoader <T> {
	static final String CASH_TABLE_NAME = "CASHTABLE";

	final Set<PortfolioTotalValueType> portfolioTypes;
	final PortfolioRiskDao connections;
	final FlagRetriever dataSource;
	Collection<String> tableNames;
	Map<String, PreparedStatement> statements;
	T result;

	public CachedTableLoader(Collection<PortfolioTotalValueType> portfolioTypes,
			Collection<String> portfolioNames,
			PortfolioRiskDao dbConnections,
			FlagRetriever state) {
		super();
		this.portfolioTypes = Collections.unmodifiableSet(new HashSet<>(portfolioTypes));
		tableNames = new HashSet<>(portfolioNames);
		statements = new HashMap<>(tableNames.size());
		connections = dbConnections;
		dataSource = state;
	}

	protected abstract T readRow(ResultSet rs) throws SQLException;

	protected abstract T combine(Collection<T> rowList);

	T load(String id, boolean usePrivate) {
		// A size mismatch means some names have no statement, for example after a failed one was
		// removed, so the missing statements are prepared before querying.
		if (statements.size() != tableNames.size()) {
			prepareStatements();
		}
		final Set<Map.Entry<String, PreparedStatement>> entrySet = statements.entrySet();
		final Collection<T> results = new ArrayList<>(entrySet.size());
		Collection<String> failed = null;
		boolean isError = false;
		if (!entrySet.isEmpty()) {

			for (Map.Entry<String, PreparedStatement> entry : entrySet) {
				// Populate prepared statement, execute, and return results.
				PreparedStatement statement = entry.getValue();
				ResultSet rs = null;
				try {
					statement.setString(1, id);
					rs = statement.executeQuery();
					results.add(readRow(rs));
				}
				catch (SQLException e) {
					LogWriter.Error(this, e);
					isError = true;
					if (failed == null) {
						failed = new HashSet<>(statements.size());
					}
					failed.add(entry.getKey());
				}
				finally {
					DbUtils.closeQuietly(rs);
				}
			}

			// One failure discards the whole batch, and result keeps its earlier value instead of
			// a partial combine. With no statements at all, result is also returned unchanged.
			if (isError == false) {
				result = combine(results);
			}
			else {
				// Remove bad PreparedStatements
				for (String failedKey : failed) {
					PreparedStatement statement = statements.remove(failedKey);
					DbUtils.closeQuietly(statement);
				}
				// Recursively re-run.
				if (usePrivate) {
					// The retry passes false, so it recurses at most once. It re-prepares the
					// removed statements, and its return value is ignored because the field result
					// carries the outcome.
					load(id, false);
				}
			}
		}
		return result;
	}

	protected abstract void prepareStatements();
}
