package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioStore;
import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.alarm.AlarmCondition.Side;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.alarm.PositionAlarm;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.UserMessageException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * Utility class with sql statements for position alarms.
 */
public class AlarmQuery
{
	/**
	 * Fragment returns -1 as side if any row has a positive size, 0 otherwise.
	 */
	private static String SIDE_MIN_FRAGMENT = "MIN(CASEWHEN(SIZE > 0 ,-1,0)) as side";
	/**
	 * Fragment returns negative side in all cases.
	 */
	private static String SIDE_NEGATIVE_FRAGMENT = "(-1) as side";
	/**
	 * Fragment returns 0 side in all cases.
	 */
	private static String SIDE_ZERO_FRAGMENT = "0 as side";

	/**
	 * Evaluates position alarm by invoking one of the provided queries.
	 *
	 * @param connection open connection
	 * @param group alarm group
	 * @param portfolioName portfolio name
	 * @param measures set of measures that caused alarm or null if not needed
	 * @return true if alarm triggered, false otherwise
	 */
	public static boolean execute(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		AlarmKey key = group.getKey();
		switch (key.getType())
		{
			case Contract:
				// Specific contract keys are queried as bonds. Other contract keys use the
				// asset-type risk table.
				if (key.isSpecific())
				{
					return queryBondByConid(connection, group, portfolioName, measures);
				}
				return queryByConid(connection, group, portfolioName, measures);
			case Underlier:
			case FutUnderlier:
			{
				return queryFuturesByUnderlier(connection, group, portfolioName, measures);
			}
			case PortAssetType:
			case Symbol:
			{
				return queryByIssuer(connection, group, portfolioName, measures);
			}
			case PortfolioId:
				// Specific portfolio keys use the fixed-income condition measures. Otherwise the
				// generic fragments from AlarmSQLFragments are used.
				if (key.isSpecific())
				{
					return queryByPortfolio(connection, group, portfolioName, measures);
				}
				return queryAllMeasures(connection, group, portfolioName, measures);
			case OptionUnderlier:
			case ComboUnderlier:
			{
				return queryOptionsByUnderlier(connection, group, portfolioName, measures);
			}
			default:
			{
				// Unknown key types never trigger an alarm.
				LogWriter.Error(AlarmQuery.class, "Not supported alarm type!", key.getType(), key);
				return false;
			}
		}
	}

	/**
	 * Queries risk table filtered by issuer and calculates matched measures.
	 */
	private static boolean queryByIssuer(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		AlarmKey key = group.getKey();
		String filter = null;
		if (key.hasIssuerId()) // by issuer ID (specific issuer)
		{
			String issuerId = group.getKey().getIssuerId();
			if (issuerId == null)
			{
				LogWriter.Warn(PortfolioRiskDao.class, "Missing issuerId", portfolioName, group);
				return false;
			}
			// The issuer id is escaped because it is placed inside a quoted SQL literal.
			filter = "ISSUERID = '" + escape(issuerId) + "'";
		}
		else if (key.isIssuerScoped())
		{
			IssuerType issuerType = key.getIssuerType();
			if (issuerType == null)
			{
				LogWriter.Warn(PortfolioRiskDao.class, "Missing issuer type!", portfolioName, group);
				return false;
			}
			// The enum name is inserted as it stands. Enum constant names cannot contain quotes.
			filter = "ISSUERID IN (SELECT ISSUERID FROM Issuer WHERE TYPE = '" + issuerType.name() + "')";
		}

		AlarmCondition[] aaC = group.getConditions();
		appendConditionMeasures(sb, aaC);
		// The hedge column is the constant 0 for issuer alarms.
		appendHedge(sb, portfolioName, group, "0");
		sb.append(" FROM ").append(riskTableName(group));

		sb.append(" WHERE ").append(filter)
				.append(" AND pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Queries risk table joined with contracts and calculates summary for underlier.
	 */
	private static boolean queryFuturesByUnderlier(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		AlarmKey key = group.getKey();
		ContractID underId = key.getUnderId();
		if (underId == null)
		{
			LogWriter.Warn(PortfolioRiskDao.class, "Missing underId", portfolioName, group);
			return false;
		}

		AlarmCondition[] aaC = group.getConditions();
		appendRiskMeasures(sb, key, aaC);
		// Future keys report summed FUTDELTA as hedge. Other keys report 0.
		appendHedge(sb, portfolioName, group, key.isFuture() ?   "SUM(FUTDELTA)" : "0");

		TableNames tableNames = TableNames.of(key.getAssetType());
		sb.append(" FROM ").append(tableNames.getRiskTable())
				.append(" R ");
		sb.append(" JOIN ").append(tableNames.getContractTable())
				.append(" C ON (R.CONID = C.CONID) ");

		sb.append(" WHERE R.UNDERID = ").append(underId);
		ContractID futUnderId = key.getFutUnderId();

		// INVALID_CONID is treated like a missing future underlier.
		if (futUnderId != null && !ContractID.INVALID_CONID.equals(futUnderId))
		{
			// filter by the known future underlier
			sb.append(" AND C.FUTUNDERID = ").append(futUnderId).append(" ");
		}
		else
		{
			// no valid future underlier: only contracts without FUTUNDERID
			sb.append(" AND C.FUTUNDERID IS NULL ");
		}

		boolean isFuture = key.isFuture();
		if (!isFuture)
		{
			// non-future keys are filtered by expiry when one is set
			String expiry = key.getExpiry();
			if (expiry != null)
			{
				// If expiry == "spot", the summary positions are those without an expiration
				if ("spot".equals(expiry))
				{
					sb.append(" AND C.EXPIRY IS NULL ");
				}
				else
				{
					sb.append(" AND C.EXPIRY = '").append(escape(expiry)).append("' ");
				}
			}
		}

		// Combo rows are excluded, so only outright positions count toward the underlier summary.
		sb.append(" AND comboKey is NULL");

		sb.append(" AND R.pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Queries risk table by underlier, restricted to the combo if the key has one.
	 */
	private static boolean queryOptionsByUnderlier(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		ContractID underId = group.getKey().getUnderId();
		if (underId == null)
		{
			LogWriter.Warn(PortfolioRiskDao.class, "Missing underId", portfolioName, group);
			return false;
		}

		AlarmCondition[] aaC = group.getConditions();
		appendRiskMeasures(sb, group.getKey(), aaC);
		appendHedge(sb, portfolioName, group, "SUM(DELTA)");
		sb.append(" FROM ").append(riskTableName(group));

		sb.append(" WHERE UNDERID = ").append(underId);

		// Without a combo key, every row under the underlier is included, combo rows as well.
		if (group.getKey().isCombo())
		{
			sb.append(" AND comboKey = '").append(escape(group.getKey().getComboKey())).append("'");
		}

		sb.append(" AND pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Queries bonds table and calculated matched measures.
	 */
	private static boolean queryBondByConid(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		ContractID conId = group.getKey().getConId();
		if (conId == null)
		{
			LogWriter.Warn(PortfolioRiskDao.class, "Missing conid", portfolioName, group);
			return false;
		}

		AlarmCondition[] aaC = group.getConditions();
		appendConditionMeasures(sb, aaC);
		appendHedge(sb, portfolioName, group, "0");

		// Specific contract keys always use the bond risk table, whatever the key's asset type.
		sb.append(" FROM ").append(TableNames.Bond.getRiskTable());
		sb.append(" WHERE CONID = ").append(conId)
				.append(" AND pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Queries risk table by contract and calculates matched measures.
	 */
	private static boolean queryByConid(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		ContractID conId = group.getKey().getConId();
		if (conId == null)
		{
			LogWriter.Warn(PortfolioRiskDao.class, "Missing conid", portfolioName, group);
			return false;
		}

		AlarmCondition[] aaC = group.getConditions();
		appendRiskMeasures(sb, group.getKey(), aaC);
		appendHedge(sb, portfolioName, group, "0");
		sb.append(" FROM ").append(riskTableName(group));

		sb.append(" WHERE CONID = ").append(conId);

		String comboKey = group.getKey().getComboKey();
		// A null combo key restricts the query to non-combo rows for the contract.
		if (comboKey != null)
		{
			sb.append(" AND comboKey = '").append(escape(comboKey)).append("'");
		}
		else
		{
			sb.append(" AND comboKey is NULL");
		}

		sb.append(" AND pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Appends risk measures for alarm.
	 *
	 * @param sb target string
	 * @param key Alarm key - used for logging
	 * @param aaC alarm conditions
	 */
	private static void appendRiskMeasures(StringBuilder sb, AlarmKey key, AlarmCondition[] aaC)
	{
		for (AlarmCondition c : aaC)
		{
			switch(c.getMeasure())
			{
				case Delta: {
					sb.append("SUM(DELTA)");
					break;
				}
				case Gamma: {
					sb.append("SUM(GAMMA)");
					break;
				}
				case Theta: {
					sb.append("SUM(THETA)");
					break;
				}
				case Vega: {
					sb.append("SUM(VEGA)");
					break;
				}
				case FuturesDelta: {
					sb.append("SUM(FUTDELTA)");
					break;
				}
				case GammaDollars: {
					// Per-row value is 0.00005 * UNDERPRICE^2 * GAMMA. For example, price 100 and
					// gamma 2 give 0.00005 * 10000 * 2 = 1. Rows with SIZE = 0 yield NULL, which
					// SUM skips.
					sb.append("SUM((CASEWHEN(SIZE = 0.0,NULL, (0.00005 * UNDERPRICE * UNDERPRICE * GAMMA))))");
					break;
				}
				case DeltaDollars: {
					sb.append("SUM(EXPOSURE)");
					break;
				}
				case VegaAdj1: {
					// ib_vrt and vega_adjustment are database functions of the time to maturity that
					// weigh each row's VEGA, as in the report's adjusted vega; skipped rows drop out.
					sb.append("SUM(VEGA * CASEWHEN(skipVegaAdj is NULL, ib_vrt(TTM), NULL))");
					break;
				}
				case VegaAdj2: {
					sb.append("SUM(VEGA * CASEWHEN(skipVegaAdj is NULL, vega_adjustment(TTM), NULL))");
					break;
				}
				default: {
					// The "0" placeholder keeps one column per condition, so an unsupported
					// measure still lines up with its condition in runQuery.
					sb.append("0");
					LogWriter.Warn(AlarmQuery.class, "Not supported risk measure", c.getMeasure(), key);
				}
			}
			// Each measure ends with a comma. appendHedge supplies the next column, so the list
			// never ends in a dangling comma.
			sb.append(",");
		}
	}

	/**
	 * Appends condition measures for alarm.
	 *
	 * @param sb target string
	 * @param aaC alarm conditions
	 */
	private static void appendConditionMeasures(StringBuilder sb, AlarmCondition[] aaC)
	{
		for (AlarmCondition c : aaC)
		{
			switch(c.getMeasure())
			{
				case Hedge10yr: {
					// Each HEDGERATIO10YR value is scaled by 0.1 before summing.
					sb.append("SUM(HEDGERATIO10YR * 0.1)");
					break;
				}
				case Convexity: {
					sb.append("SUM(CASEWHEN(");
					// Only positions on the condition's side are summed. Any side other than Long
					// counts short positions (SIZE < 0).
					if (Side.Long.equals(c.getSide()))
					{
						sb.append("SIZE > 0");
					}
					else
					{
						sb.append("SIZE < 0");
					}
					sb.append(",CONVEXITY,0)").append(")");
					break;
				}
				case Duration: {
					sb.append("SUM(CASEWHEN(");
					if (Side.Long.equals(c.getSide()))
					{
						sb.append("SIZE > 0");
					}
					else
					{
						sb.append("SIZE < 0");
					}
					sb.append(",DURATION,0)").append(")");
					break;
				}
				case Dv01: {
					sb.append("SUM(DV01)");
					break;
				}
				default: {
					// The "0" placeholder keeps the column count equal to the number of
					// conditions.
					sb.append("0");
					LogWriter.Warn(AlarmQuery.class, "Not supported condition!", c.getMeasure(), c);
				}
			}
			// Each measure ends with a comma so the hedge column from appendHedge can follow
			// directly.
			sb.append(",");
		}
	}

	/**
	 * Queries risk table for the portfolio and calculates matched condition measures.
	 */
	private static boolean queryByPortfolio(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		AlarmCondition[] aaC = group.getConditions();
		appendConditionMeasures(sb, aaC);
		appendHedge(sb, portfolioName, group, "0");
		sb.append(" FROM ").append(riskTableName(group));

		sb.append(" WHERE pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Queries risk table for the portfolio and calculates all supported measures.
	 */
	private static boolean queryAllMeasures(Connection connection, AlarmGroup group, String portfolioName, Set<RiskMeasure> measures)
	{
		StringBuilder sb = new StringBuilder(128);
		AlarmCondition[] aaC = appendSelectList(sb, group, portfolioName);
		return runQuery(connection, sb.toString(), aaC, measures, group.getLimits());
	}

	/**
	 * Appends select list for specified group conditions. Only measure, aggregation method and asset type are used during formation.
	 *
	 * @param sb target string builder
	 * @param group alarm group
	 * @param portfolioName portfolio name
	 * @return array of alarm conditions to evaluate.
	 */
	static AlarmCondition[] appendSelectList(StringBuilder sb, AlarmGroup group, String portfolioName)
	{
		sb.append("SELECT ");

		AlarmCondition[] aaC = group.getConditions();
		// in the worst case all alarms will be translated
		List<AlarmCondition> translated = new ArrayList<>(aaC.length);

		for (AlarmCondition c : aaC)
		{
			GreekAggregationMethod method = c.getAggregationMethod();
			RiskMeasure riskMeasure = c.getMeasure();

			if (method == GreekAggregationMethod.NONE)
			{
				// NONE emits a NULL placeholder column, so its condition keeps its place in translated.
				sb.append("NULL,");
				translated.add(c);
			}
			else if (AlarmSQLFragments.isMeasureSupported(riskMeasure))
			{
				String f = AlarmSQLFragments.getSqlFragment(riskMeasure, method, group.getKey().getAssetType());
				if (f != null)
				{
					sb.append(f);
				}
				else
				{
					sb.append("NULL");
				}
				// The condition is counted even when no fragment was returned. In that case
				// a NULL placeholder column is appended before the comma.
				translated.add(c);
				sb.append(",");
			}
			else
			{
				// An unsupported measure adds neither a column nor a condition, so the two stay
				// aligned.
				LogWriter.Warn(AlarmQuery.class, "Not supported risk measure in alarm query", riskMeasure);
			}
		}

		appendHedge(sb, portfolioName, group, "0");
		sb.append(" FROM ").append(riskTableName(group));

		sb.append(" WHERE pfId IN (");
		appendPortfolioFilter(sb, portfolioName, group.getKey());
		sb.append(")");

		// The original array is returned when every condition produced a column. Otherwise only
		// the translated conditions are returned, so runQuery reads them in column order.
		return translated.size() == aaC.length ? aaC : translated.toArray(new AlarmCondition[translated.size()]);
	}

	/**
	 * Appends nested query to filter by portfolio values from key.
	 *
	 * @param sb target string builder
	 * @param portfolioName portfolio name
	 * @param key alarm key
	 */
	static void appendPortfolioFilter(StringBuilder sb, String portfolioName, AlarmKey key)
	{
		// Builds a subquery for use inside "pfId IN (...)". Clearing, account and model narrow the
		// match only when the key has them.
		sb.append("SELECT id FROM ").append("Portfolio")
				.append(" WHERE PORTFOLIO = '").append(escape(portfolioName)).append("'");

		if (key.hasClearing())
		{
			// String.valueOf is used so that non-string key values can be escaped and quoted as
			// text.
			sb.append(" AND CLEARING = '").append(escape(String.valueOf(key.getClearing()))).append("'");
		}
		if (key.hasAccount())
		{
			sb.append(" AND ACCOUNT = '").append(escape(String.valueOf(key.getAccount()))).append("'");
		}
		if (key.hasModel())
		{
			sb.append(" AND MODEL = '").append(escape(String.valueOf(key.getModel()))).append("'");
		}
	}

	/**
	 * Escapes single quotes for use inside an SQL string literal.
	 */
	private static String escape(String value)
	{
		// Doubles each single quote, so O'Brien becomes O''Brien inside a quoted literal.
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Executes query and generates set of triggered measures.
	 *
	 * @param conn open connection
	 * @param query query text
	 * @param aaC list of conditions
	 * @param measures set of triggered measures
	 * @param result position alarm
	 * @return true if alarm triggered, false otherwise
	 */
	static boolean runQuery(Connection conn, String query, AlarmCondition[] aaC, Set<RiskMeasure> measures, PositionAlarm result)
	{
		boolean alarmTriggered = false;
		Statement st = null;
		ResultSet r = null;
		try
		{
			st = conn.createStatement();
			// The statement and result set are closed in the finally block even when the query
			// fails. Any exception is only logged, so the method returns whatever was found before
			// the failure, and the measures set may be partly filled.
			r = st.executeQuery(query);
			// Only the first row is read. Every select list built here is made of aggregates with
			// no GROUP BY, so the query yields a single row.
			if (r.next())
			{
				// Columns are 1-based and follow the select list order: one column per condition
				// in aaC order, then hedge, then side. aaC must match the columns that were
				// appended, or each value lands on the wrong condition.
				int columnIndex = 1;
				// one 1-based column per condition, then hedge and side
				for (AlarmCondition c : aaC)
				{
					// JDBC getDouble returns 0 for SQL NULL, so a NULL aggregate is evaluated as
					// 0.
					double v = r.getDouble(columnIndex);
					if (c.evaluate(v))
					{
						alarmTriggered = true;
						if (measures != null)
						{
							measures.add(c.getMeasure());
						}
					}
					columnIndex++;
				}
				if (result != null)
				{
					// This reads the column right after the conditions. appendHedge places the "as
					// hedge" column there.
					result.setSize(r.getDouble(columnIndex++));
					double hedge = r.getDouble(columnIndex);
					Side side;
					if (Double.isNaN(hedge))
					{
						side = null;
					}
					else
					{
						// Reads the side column from the side fragments. SIDE_MIN_FRAGMENT gives
						// -1 when any row has SIZE > 0, which maps to Long. A 0 from
						// SIDE_MIN_FRAGMENT or SIDE_ZERO_FRAGMENT maps to Short.
						side = hedge >= 0 ? Side.Short : Side.Long;
					}
					result.setSide(side);
				}
			}
		}
		catch (Exception e)
		{
			LogWriter.Warn(PortfolioRiskDao.class, e);
		}
		finally
		{
			DbUtils.close(r);
			DbUtils.close(st);
		}
		return alarmTriggered;
	}

	/**
	 * Returns table name to query position alarms.
	 *
	 * @param group alarm group
	 * @return table name
	 */
	static String riskTableName(AlarmGroup group)
	{
		// The risk table is chosen from the key's asset type through TableNames.
		TableNames tableNames = TableNames.of(group.getKey().getAssetType());
		return tableNames.getRiskTable();
	}

	/**
	 * Appends SQL fragment responsible for side calculations.
	 */
	private static void appendHedge(StringBuilder sb, String portfolioName, AlarmGroup group, String greekFieldName)
	{
		String sideFragment = SIDE_MIN_FRAGMENT;
		AlarmKey key = group.getKey();
		// Combo keys do not derive side from row sizes. Side is 0 unless the combo position of the
		// key's tab and account is long, and then it is -1.
		if (key.isCombo())
		{
			sideFragment = SIDE_ZERO_FRAGMENT;
			try
			{
				// With no host or no open session, the side stays at the zero fragment.
				RiskNavHost host = Messages.getHost();
				Portfolio portfolio = host == null ? null : host.findSession(portfolioName, false);
				NavContext tab = portfolio == null ? null : portfolio.getRiskData().getTabOrSelf(key.getCategory());
				PortfolioStore store = tab == null ? null : tab.getPortfolioStore();
				ScenarioPosition position = store == null ? null : store.getComboPosition(key.getAccountScope(), key.getComboId());
				if (position != null && position.getPositionSize().signum() > 0)
				{
					sideFragment = SIDE_NEGATIVE_FRAGMENT;
				}
			}
			catch (UserMessageException e)
			{
				// nothing to do
			}
		}

		// This must be appended last in the select list. runQuery expects hedge and side right
		// after the condition columns.
		sb.append(greekFieldName).append(" as hedge, ");
		sb.append(sideFragment);
	}

}
