/*
 * Risk-table statements for equities that add one daysToLiquidate DOUBLE column to the create,
 * insert and update SQL, and bind one value for it in position and summary rows.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class EquityRiskTable extends RiskTableStatements
{
	@java.lang.SuppressWarnings("hiding")
   public static final String RISK_TABLE = RDBMS.RegularTableNames.Equity.getRiskTable();

	protected EquityRiskTable(ConnectionProvider provider, String t)
	{
		super(provider, t);
	}

	@Override
	protected String createExtraColumns()
	{
		return "daysToLiquidate DOUBLE"; //$NON-NLS-1$
	}

	@Override
	protected String insertExtraColumns()
	{
		return "?"; //$NON-NLS-1$
	}

	@Override
	protected String updateExtraColumns()
	{
		return "daysToLiquidate = ?"; //$NON-NLS-1$
	}

	@Override
	protected int bindPositionExtras(PreparedStatement stmt, ContractEntry risk, int idx)
			throws SQLException
	{
		// Binds one value at idx and returns the next index so the caller can go on binding.
		DbUtils.bindValue(stmt, idx++, risk.computeAveragePrice());
		return idx;
	}

	@Override
	protected int bindSummaryExtras(PreparedStatement stmt, BasicRiskEntry risk, int idx)
			throws SQLException
	{
		// Summary rows bind a null for the column; the cast gives the null a Double type so the
		// call resolves.
		DbUtils.bindValue(stmt, idx++, (Double) null);
		return idx;
	}
}
