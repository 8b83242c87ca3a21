/*
 * Specializes the table loader so that each table yields a map from PortfolioTotalValueType to a
 * double, and the per-table maps are summed key by key. Subclasses supply the SQL for each table
 * name through riskTableFor. prepareStatements builds statements only for names that are not yet
 * prepared.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.PortfolioTotalValueType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Load risk values with associated labels.
 */
abstract class RiskMapTableLoader extends CachedTableLoader<HashMap<PortfolioTotalValueType, Double>> {
	public RiskMapTableLoader(Collection<PortfolioTotalValueType> portfolioTypes,
			Collection<String> portfolioNames,
			PortfolioRiskDao dbConnections,
			FlagRetriever state) {
		super(portfolioTypes, portfolioNames, dbConnections, state);
		// Starting result as an empty map means load returns an empty map, not null, before any
		// query succeeds.
		result = new HashMap<>(portfolioTypes.size());
	}


	@SuppressWarnings("synthetic-access")
	@Override
	protected HashMap<PortfolioTotalValueType, Double> combine(Collection<HashMap<PortfolioTotalValueType, Double>> rowList) {
		final HashMap<PortfolioTotalValueType, Double> combined = new HashMap<>(portfolioTypes.size());
		final Double zero = 0.0;
		for (HashMap<PortfolioTotalValueType, Double> table : rowList) {
			for (Map.Entry<PortfolioTotalValueType, Double> entry : table.entrySet()) {
				// A key missing from the running total starts at 0.0. For example, {A:1.5} and
				// {A:2.0, B:3.0} combine to {A:3.5, B:3.0}.
				double value = combined.getOrDefault(entry.getKey(), zero);
				value += entry.getValue();
				combined.put(entry.getKey(), value);
			}
		}
		return combined;
	}

	@Override
	protected void prepareStatements() {
		// Only iterate over new table names.
		Collection<String> newTables = new HashSet<>(tableNames);
		// Subtracting names that are already prepared keeps existing statements and avoids
		// re-preparing them when load rebuilds after a failure.
		newTables.removeAll(statements.keySet());

		// Create map of table names to prepared statements.
		for (String portfolioTableName : newTables) {
			String riskTable;

			// The bond table is only queried when the flag is set.
			if (TableNames.Bond.getRiskTable().equals(portfolioTableName) && !dataSource.isFlagSet()) {
				continue;
			}
			riskTable = riskTableFor(portfolioTableName);
			if (riskTable != null) {
				PreparedStatement so = null;
				try {
					so = PortfolioRiskDao.connectionOf(connections).prepareStatement(riskTable);
				}
				catch (SQLException e) {
					LogWriter.Info(this, "Couldn't create PreparedStatement for table name.", portfolioTableName, portfolioTypes, riskTable, e.getMessage());
				}
				// A statement that fails to prepare is only logged and left out. The sizes then
				// still differ, so load tries to prepare it again on its next call.
				if (so != null) {
					statements.put(portfolioTableName, so);
				}
			}
		}
	}

	/**
	 * @return the query for the given table, or null if there is none
	 */
	protected abstract String riskTableFor(String portfolioTableName);
}
