/*
 * Reads aggregated position statistics and portfolio total values out of risk and contract tables
 * through one lazily opened JDBC connection. Most loaders prepare their statement on first use,
 * keep it in a field, rebind the portfolio (and often an account pattern) on each call, and fold
 * the rows into a model object. An SQLException is logged and the partly filled or default result
 * is returned; several loaders discard the failed statement and retry once. Total values are
 * produced by loader objects grouped by value type, which registerQuery caches in
 * totalValueQueries so later calls reuse them.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Lists;
import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OptStatistics;
import com.solvirix.riskNav.model.PfStockStatisticsBean;
import com.solvirix.riskNav.model.StockStatistics;
import com.solvirix.riskNav.model.StockStatistics2;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import riskenv.IaTraderIf;

import riskfeed.api.ComboKeyITF;

public class PortfolioRiskDao implements Destroyable {
	/**
	 * Read once when the class loads; Boolean.valueOf gives false when the property is absent.
	 * When true, getTotalValues also runs the deprecated per-type query and logs value differences
	 * and timings.
	 */
	private static final boolean validateTotals = Boolean.valueOf(System.getProperty("risknav.debug.TotalNetLiquidation.validate"));

	/**
	 * Labels each row by the sign of f.size: positive is Long, negative Short, zero Closed. The
	 * enum constant names are written into the SQL so the label read back can be parsed with
	 * Type.valueOf; for example size -300 yields Short.
	 */
	private static final String TYPE_CASE_SQL = "(CASE WHEN f.size > 0 THEN '" + PfStockStatisticsBean.Type.Long
			+ "' WHEN f.size < 0 THEN '" + PfStockStatisticsBean.Type.Short + "' ELSE '"
			+ PfStockStatisticsBean.Type.Closed + "' END) AS type ";
	/**
	 * Absolute sizes are summed so short positions add to the group total instead of cancelling
	 * long ones.
	 */
	private static final String SIZE_SUM_SQL = "SUM(ABS(f.size)) size ";
	/**
	 * Value is converted with f.conversion before taking its absolute value and summing.
	 */
	private static final String VALUE_SUM_SQL = "SUM(ABS(f.value * f.conversion)) value ";
	/**
	 * Two placeholders in this order: an exact portfolio name and an account LIKE pattern. Callers
	 * bind "%" for a null account so every account matches, and must bind both after any
	 * placeholders that come earlier in the same statement.
	 */
	private static final String PORTFOLIO_FILTER_SQL = "f.pfId IN (SELECT id FROM Portfolio WHERE portfolio = ? AND account LIKE ?) ";

	/**
	 * Opened on first use by getConnection; every cached statement below is prepared on it.
	 */
	private Connection connection;

	private final String riskTable;
	private final String contractTable;
	/**
	 * True only for TableNames.Bond; loadComboPositions then leaves COMBOKEY out of its select
	 * list and uses ComboKeyITF.NULL for every row.
	 */
	private final boolean isBond;

	/**
	 * Statement cache: each field stays null until its loader first runs, then holds the prepared
	 * statement for later calls.
	 */
	private PreparedStatement underlyingStatement = null;
	private PreparedStatement countStatement = null;
	private PreparedStatement hasPositionStatement = null;
	private PreparedStatement totalsStatement = null;
	private PreparedStatement optionStatement = null;
	private PreparedStatement sizeValueStatement;
	private PreparedStatement medianDaysStatement;
	private PreparedStatement liquidatableTotalsStatement;
	private PreparedStatement scaledTotalsStatement;
	
	/**
	 * Differences above this are logged at Info by the validation in getTotalValues; smaller
	 * non-zero differences go to Debug.
	 */
	private static final double TOLERANCE = 0.00001;
	
	/**
	 * Per-type statements for the deprecated loadTotalValue; an entry is removed and closed when
	 * its query fails.
	 */
	private final Map<PortfolioTotalValueType, PreparedStatement> totalValueStatements = new EnumMap<>(PortfolioTotalValueType.class);
	/**
	 * Per-type statements for totals on a single underlying; a failing entry is removed and closed
	 * the same way.
	 */
	private final Map<PortfolioTotalValueType, PreparedStatement> conidTotalStatements = new EnumMap<>(PortfolioTotalValueType.class);

	/**
	 * Maps each total type to the loader that computes it. One loader usually covers several
	 * types, so all of them point to the same instance.
	 */
	private final Map<PortfolioTotalValueType, RiskMapTableLoader> totalValueQueries = new EnumMap<>(PortfolioTotalValueType.class);

	private PreparedStatement hasSelectedStatement = null;
	private PreparedStatement selectedConidStatement = null;
	private PreparedStatement selectedPositionsStatement = null;
	private PreparedStatement comboPositionsStatement = null;
	private PreparedStatement contractStatement = null;
	private PreparedStatement assetTypesStatement = null;
	private PreparedStatement portfolioInfoStatement = null;

	public PortfolioRiskDao(TableNames tableNames) {
		this.riskTable = tableNames.getRiskTable();
		// Compares against the constant itself, so only the Bond table set marks this dao as bond.
		this.isBond = tableNames == TableNames.Bond;
		this.contractTable = tableNames.getContractTable();
	}

	@Override
	public void destroy() {
		// A failed close is only logged; the field is cleared either way so the next getConnection
		// opens a new connection.
		if (this.connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				LogWriter.Warn(this, e);
			}
		}
		connection = null;
	}

	private Connection getConnection() {
		// Opened through RiskDatabase on first use and kept until destroy clears it.
		if (this.connection == null) {
			this.connection = RiskDatabase.openConnection();
		}
		return connection;
	}

	/**
	 * Static accessor that gives code in this package the dao's lazily opened connection.
	 */
	static Connection connectionOf(PortfolioRiskDao dao) {
		return dao.getConnection();
	}

	/**
	 * Groups by position type and asset type.
	 */
	public Map<Contract.AssetType, StockStatistics> loadTotalsByAssetType(final String portfolio, final String account) {
		// One StockStatistics per asset type; each row fills one position type's count and amount
		// in it. For example rows (Long, STK, 500, 12000) and (Short, STK, 200, 3000) both land in
		// the STK entry.
		final Map<Contract.AssetType, StockStatistics> result = new HashMap<>();

		ResultSet rs = null;
		try {
			if (totalsStatement == null) {
				// Only stock-like asset types (STK, FUT, BASKET, CFD) in scenario 0 are counted;
				// table names are upper-cased under the PUBLIC schema.
				final String sql = "SELECT " + TYPE_CASE_SQL + ", " + SIZE_SUM_SQL + ", " + VALUE_SUM_SQL + ", "
						+ "D.ASSETTYPE as Asset" + " FROM PUBLIC."+riskTable.toUpperCase() + " F" +
						" JOIN PUBLIC."+ contractTable.toUpperCase()+" D ON F.CONID = D.CONID "
						+ "WHERE (D.ASSETTYPE = 'STK' OR D.ASSETTYPE = 'FUT' OR D.ASSETTYPE = 'BASKET' OR D.ASSETTYPE = 'CFD') AND F.SCENARIOID = 0 AND " + PORTFOLIO_FILTER_SQL + "GROUP BY Type, Asset ";
				totalsStatement = getConnection().prepareStatement(sql);
			}

			totalsStatement.setString(1, portfolio);
			totalsStatement.setString(2, account == null ? "%" : account);
			rs = totalsStatement.executeQuery();
			while (rs.next()) {
				// trim strips any padding the database adds to the CASE label before it is matched
				// to the enum.
				final PfStockStatisticsBean.Type type = PfStockStatisticsBean.Type.valueOf(rs.getString(1).trim());
				final Integer size = rs.getInt(2);
				final Double value = rs.getDouble(3);
				final Contract.AssetType assetTypeId = Contract.AssetType.valueOf(rs.getString(4).trim());
				StockStatistics stats = result.get(assetTypeId);
				if (stats == null) {
					stats = new StockStatistics();
					result.put(assetTypeId, stats);
				}
				stats.setCount(type, size);
				stats.setAmount(type, value);
			}
			// Totals are computed only after every row is in, so each entry's totals cover all of
			// its position types.
			for (final StockStatistics stats : result.values()) {
				stats.updateTotals();
			}
		} catch (SQLException e) {
			// On failure the map keeps the asset types read before the error.
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return result;
	}

	public OptStatistics loadOptionTotals(final String portfolio, final String account) {
		// Covers OPT, WAR and IOPT contracts with one row per position type. Calls and puts are
		// split by DERIVRIGHT, and ABS is applied to each signed sum: a Short group of -3 calls
		// and -2 puts gives Calls 3, Puts 2 and BOTHV 5.
		final OptStatistics stats = new OptStatistics();

		ResultSet rs = null;
		try {
			if (optionStatement == null) {
				final String sql = "SELECT " + TYPE_CASE_SQL
						+ ",  ABS(SUM(case when D.DERIVRIGHT = 'C' then F.SIZE else 0 end)) AS Calls, ABS(SUM(case when D.DERIVRIGHT = 'P' then F.SIZE else 0 end)) AS Puts, ABS(SUM(F.SIZE)) AS BOTHV, ABS(SUM(F.VALUE * F.CONVERSION)) AS VALUE "
						+ " FROM PUBLIC."+ riskTable.toUpperCase() + " F" +
						" JOIN PUBLIC." +contractTable.toUpperCase() + " D ON F.CONID = D.CONID "
						+ "WHERE (D.ASSETTYPE = 'OPT' OR D.ASSETTYPE = 'WAR' OR D.ASSETTYPE = 'IOPT') AND F.SCENARIOID = 0 AND " + PORTFOLIO_FILTER_SQL + "GROUP BY Type";
				optionStatement = getConnection().prepareStatement(sql);
			}

			optionStatement.setString(1, portfolio);
			optionStatement.setString(2, account == null ? "%" : account);
			rs = optionStatement.executeQuery();
			while (rs.next()) {
				final PfStockStatisticsBean.Type type = PfStockStatisticsBean.Type.valueOf(rs.getString(1).trim());
				final Integer calls = rs.getInt(2);
				final Integer puts = rs.getInt(3);
				final Integer total = rs.getInt(4);
				final Double value = rs.getDouble(5);
				stats.setTotal(type, total);
				stats.setCall(type, calls);
				stats.setPut(type, puts);
				stats.setValue(type, value);
			}
			// Runs even when no rows came back, so the totals are consistent with whatever was
			// set.
			stats.updateTotals();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return stats;
	}

	public StockStatistics2 loadPositionTotals(final String portfolio, final String account) {
		// Size and value are always loaded; median days and liquidation ratios are added only when
		// this dao reads the Equity risk table.
		final StockStatistics2 totals = new StockStatistics2();

		loadSizeAndValue(portfolio, account, totals);
		if (TableNames.Equity.getRiskTable().equals(riskTable)) {
			loadMedianDays(portfolio, account, totals);
			loadLiquidatableTotals(portfolio, account, totals);
		}

		return totals;
	}

	private void loadSizeAndValue(final String portfolio, final String account, final StockStatistics2 totals) {
		// Unlike loadTotalsByAssetType there is no contract join, so every asset type in the risk
		// table counts; the table name is used as given, not upper-cased.
		ResultSet rs = null;
		try {
			if (sizeValueStatement == null) {
				final String sql = "SELECT " + TYPE_CASE_SQL + ", " + SIZE_SUM_SQL + ", " + VALUE_SUM_SQL
						+ "FROM PUBLIC." + riskTable + " f " + "WHERE f.scenarioId = 0 AND " + PORTFOLIO_FILTER_SQL
						+ "GROUP BY type";
				sizeValueStatement = getConnection().prepareStatement(sql);
			}

			sizeValueStatement.setString(1, portfolio);
			sizeValueStatement.setString(2, account == null ? "%" : account);
			rs = sizeValueStatement.executeQuery();
			while (rs.next()) {
				final PfStockStatisticsBean.Type type = PfStockStatisticsBean.Type.valueOf(rs.getString(1).trim());
				final Integer size = rs.getInt(2);
				final Double value = rs.getDouble(3);
				totals.setCount(type, size);
				totals.setValue(type, value);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void loadMedianDays(final String portfolio, final String account, final StockStatistics2 totals) {
		// The inner query sums daysToLiquidate per position type and underlying; the outer one
		// takes the median per type and rounds it up with CEIL. Underlyings at 1, 2 and 4 days
		// give 2; at 1 and 2 days the median 1.5 becomes 2.
		ResultSet rs = null;
		try {
			if (medianDaysStatement == null) {
				final String sql = "SELECT type, CEIL(MEDIAN(days)) medDays FROM (" + "SELECT " + TYPE_CASE_SQL
						+ ", SUM(f.daysToLiquidate) days " + "FROM "+"PUBLIC"+"." + riskTable + " f "
						+ "WHERE f.scenarioId = 0 AND " + PORTFOLIO_FILTER_SQL
						+ "AND f.daysToLiquidate IS NOT NULL " + "GROUP BY type, f.underId "
						+ "ORDER BY type, days) GROUP BY type";
				medianDaysStatement = getConnection().prepareStatement(sql);
			}

			medianDaysStatement.setString(1, portfolio);
			medianDaysStatement.setString(2, account == null ? "%" : account);
			rs = medianDaysStatement.executeQuery();
			while (rs.next()) {
				final PfStockStatisticsBean.Type type = PfStockStatisticsBean.Type.valueOf(rs.getString(1).trim());
				totals.setLength(type, rs.getInt(2));
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void loadLiquidatableTotals(final String portfolio, final String account, final StockStatistics2 totals) {
		// Two queries: the first totals absolute size and value over positions with a known
		// daysToLiquidate, and the second, for each period, totals the same amounts per underlying
		// scaled by the share liquidatable within that period. Each scaled total divided by the
		// first total is stored per period.
		ResultSet rs = null;
		try {
			if (liquidatableTotalsStatement == null) {
				final String sql = "SELECT " + SIZE_SUM_SQL + ", " + VALUE_SUM_SQL + "FROM "+"PUBLIC"+"." + riskTable +" f "
						+ "WHERE f.scenarioId = 0 AND " + PORTFOLIO_FILTER_SQL + "AND f.daysToLiquidate IS NOT NULL ";
				liquidatableTotalsStatement = getConnection().prepareStatement(sql);
			}

			liquidatableTotalsStatement.setString(1, portfolio);
			liquidatableTotalsStatement.setString(2, account == null ? "%" : account);
			rs = liquidatableTotalsStatement.executeQuery();
			// If the first query returns no row these stay NaN, and every ratio below becomes NaN.
			// A row whose sums are SQL NULL reads as 0, so its ratios become 0/0, also NaN.
			double sizeTotal = Double.NaN, valueTotal = Double.NaN;
			if (rs.next()) {
				int column = 0;
				sizeTotal = rs.getDouble(++column);
				valueTotal = rs.getDouble(++column);
			}
			// The first result set is closed here because rs is reused for the second query, which
			// the finally block closes.
			DbUtils.close(rs);

			// A size and a value expression per period, each with two placeholders, so 2 * pairs =
			// 4 parameters are bound per period.
			final int pairs = 2;

			if (scaledTotalsStatement == null) {
				// per period: a size and a value column, each binding the period's day count twice
				final String finalExpr = "SUM(%s * CASEWHEN(days <= ?, 1, ? / days))";

				// Builds the size and value SUM pair, then repeats it once per period, giving 2 *
				// PERIODS.size() result columns in period order.
				String selectExpr = joinStrings(", ", String.format(finalExpr, "size"),
						String.format(finalExpr, "value"));
				selectExpr = joinRepeated(selectExpr, StockStatistics2.PERIODS.size());

				// The inner query sums size, value and days per underlying, so days is the
				// underlying's total days to liquidate.
				String sql = "SELECT " + selectExpr + "FROM (SELECT " + SIZE_SUM_SQL + ", " + VALUE_SUM_SQL
						+ ", SUM(f.daysToLiquidate) days " + "FROM "+"PUBLIC"+"." + riskTable + " f "
						+ "WHERE f.scenarioId = 0 AND " + PORTFOLIO_FILTER_SQL + "AND f.daysToLiquidate IS NOT NULL "
						+ "GROUP BY f.underId" + ")";

				scaledTotalsStatement = getConnection().prepareStatement(sql);
			}

			// Binding order must follow placeholder order: every period placeholder in the select
			// list comes before the two filter placeholders in the subquery. With three periods,
			// parameters 1–12 are periods, 13 is the portfolio and 14 the account.
			int paramIdx = 0;
			// Each period is bound to both the comparison and the numerator of every expression in
			// its pair.
			for (final Integer period : StockStatistics2.PERIODS) {
				for (int ii = 0; ii < 2 * pairs; ii++) {
					scaledTotalsStatement.setInt(++paramIdx, period);
				}
			}
			scaledTotalsStatement.setString(++paramIdx, portfolio);
			scaledTotalsStatement.setString(++paramIdx, account == null ? "%" : account);

			rs = scaledTotalsStatement.executeQuery();
			if (rs.next()) {
				int column = 0;
				// Columns are read in the same period order in which they were generated, a size
				// column and then a value column per period.
				for (final Integer period : StockStatistics2.PERIODS) {
					final double sizeScaledTotal = rs.getDouble(++column);
					final double valueScaledTotal = rs.getDouble(++column);

					// An underlying whose days do not exceed the period counts in full. If every
					// underlying's days fall within the period, the scaled totals equal the plain
					// ones and both ratios are 1.
					totals.setPrice(period, sizeScaledTotal / sizeTotal);
					totals.setRate(period, valueScaledTotal / valueTotal);
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
	}

	// true if the portfolio has any position rows
	public boolean hasPositions(final String portfolio) {
		// Counts rows across all scenarios and accounts, unlike countPositions. LIMIT 1 applies to
		// the single row the COUNT already returns.
		boolean returnVal = false;

		ResultSet rs = null;
		try {
			if (hasPositionStatement == null) {

				final StringBuilder sb = new StringBuilder().append("SELECT COUNT(CONID) FROM ").append(riskTable)
						.append(" WHERE pfId IN ").append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ")
						.append(" LIMIT 1");
				hasPositionStatement = getConnection().prepareStatement(sb.toString());
			}
			hasPositionStatement.setString(1, portfolio);
			rs = hasPositionStatement.executeQuery();
			if (rs.next()) {
				returnVal = rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return returnVal;
	}

	public int countPositions(final String portfolio) {
		// Counts scenario-0 rows over every account of the portfolio; returns 0 when no open
		// connection is available.
		int count = 0;
		ResultSet rs = null;

		try {
			final boolean ready = getConnection() != null && !getConnection().isClosed();
			if (!ready) {
				return count;
			}

			if (countStatement == null) {
				this.countStatement = getConnection()
						.prepareStatement("SELECT COUNT(CONID) FROM " + riskTable.toUpperCase() + " WHERE SCENARIOID = 0 AND pfId IN "
								+ " (SELECT id FROM Portfolio WHERE portfolio = ?) ");
			}

			this.countStatement.setString(1, portfolio);
			rs = this.countStatement.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return count;
	}

	public List<String> loadExpiries(final String portfolio, final String account,
			final Underlying containerUnderlying, final boolean showSpot) {

		// The SQL is built on every call because the underlying filter and the account clause
		// vary. The account is matched exactly, not with LIKE, and is left out when null or empty.
		// The statement is closed in finally rather than cached.
		List<String> list = new ArrayList<>();
		final boolean hasAccount = account != null && account.length() > 0;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT D.EXPIRY FROM ").append("PUBLIC").append(".").append(riskTable.toUpperCase())
				.append(" F JOIN ").append("PUBLIC").append(".").append(contractTable.toUpperCase())
				.append(" D ON F.CONID = D.CONID WHERE ");

		// The underlying's conid is written into the SQL as an integer literal; an all-underlyings
		// selector adds no filter.
		if (containerUnderlying != null && !containerUnderlying.isAll()) {
			sb.append("F.UNDERID = ").append(Integer.toString(containerUnderlying.getContract().getConid()))
					.append(" AND ");
		}

		sb.append(" F.PFID IN (SELECT ID FROM ").append("Portfolio").append(" WHERE ");

		if (hasAccount) {
			sb.append("ACCOUNT = ? AND ");
		}

		sb.append(" PORTFOLIO = ?) ORDER BY D.EXPIRY");

		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement(sb.toString());
			// Parameter indexes follow the SQL: the account first when present, then the
			// portfolio.
			int paramIdx = 0;
			if (hasAccount) {
				stmt.setString(++paramIdx, account);
			}
			stmt.setString(++paramIdx, portfolio);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String expiry = rs.getString(1);
				// A null expiry becomes the spot label only when showSpot is set. DISTINCT folds
				// null expiries into one row, so the label appears at most once.
				if (expiry != null) {
					list.add(expiry);
				} else if (showSpot) {
					list.add(RiskNavConstants.spotLabel);
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}

		return list;
	}

	// map expiry to the contracts on the given underlying
	public Map<String, List<Underlying>> loadOptionChain(final ContractID conid, final String portfolio) {
		// TreeMap keeps expiries sorted. A null expiry is keyed as "", which sorts first, and rows
		// arrive ordered by expiry then strike, so each list is in strike order.
		final Map<String, List<Underlying>> result = new TreeMap<>();

		ResultSet rs = null;
		try {
			if (underlyingStatement == null) {
				// Matches contracts whose own UNDERID in the contract table is the given conid,
				// across every account of the portfolio.
				final String sql = "SELECT DISTINCT D.EXPIRY, D.CONID, D.DESCRIPTION, D.STRIKE FROM " + riskTable + " F"
						+ " JOIN " + contractTable + " D ON (F.CONID = D.CONID) WHERE D.UNDERID = ? AND F.pfId IN "
						+ " (SELECT id FROM Portfolio WHERE portfolio = ?) " + "ORDER BY D.EXPIRY, D.STRIKE";
				underlyingStatement = getConnection().prepareStatement(sql);
			}

			underlyingStatement.setInt(1, conid.getConid());
			underlyingStatement.setString(2, portfolio);
			rs = underlyingStatement.executeQuery();
			while (rs.next()) {
				// Each entry is an Underlying built from the contract's conid and description.
				final Underlying listener = new Underlying(new ContractID(rs.getInt(2)), rs.getString(3));
				final String expire = rs.getString(1);
				final List<Underlying> listeners = result.get(expire == null ? "" : expire);
				if (listeners != null) {
					listeners.add(listener);
				} else {
					result.put(expire == null ? "" : expire, new ArrayList<>(Arrays.asList(listener)));
				}
			}
		} catch (final SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return result;
	}

	public Map<PortfolioTotalValueType, Double> getTotalValues(String portfolioOrId,
			Collection<PortfolioTotalValueType> types, FlagRetriever retriever) {
		// Null or empty input returns an empty immutable map without touching the database.
		if (types == null) {
			return Collections.emptyMap();
		}

		if (types.isEmpty()) {
			return Collections.emptyMap();
		}

		// -1 marks timing as unused when validation is off.
		long start = validateTotals ? System.nanoTime() : -1;

		final Map<PortfolioTotalValueType, Double> result = loadTotalValues(portfolioOrId, types, true, retriever);

		long newEnd = validateTotals ? System.nanoTime() : -1;
		if (validateTotals) {
			long newCalcNanoTime = newEnd - start;
			long oldCalcTime = 0;
			double compareFaster = 0;
			// Validation reruns each type through the deprecated query. A mismatch is logged at
			// Info when only one side is valid or the difference exceeds TOLERANCE, and at Debug
			// when it is smaller but non-zero.
			for (PortfolioTotalValueType type : types) {
				long oldStart = System.nanoTime();
				Double oldValue = loadTotalValue(portfolioOrId, type, true);
				oldCalcTime += System.nanoTime() - oldStart;
				Double newValue = result.get(type);
				if (Doubles.isValid(oldValue)) {
					if (Doubles.isValid(newValue)) {
						double diff = Math.abs(oldValue - newValue);
						if (diff > TOLERANCE) {
							LogWriter.Info(this,
									"Different TotalNetLiquidationValue! diff",
									diff,
									oldValue,
									newValue,
									type,
									portfolioOrId);
						} else if (diff > 0) {
							LogWriter.Debug(this,
									"Acceptable difference for TotalNetLiquidationValue!",
									diff,
									oldValue,
									newValue,
									type,
									portfolioOrId);
						}
					} else {
						LogWriter.Info(this,
								"Different TotalNetLiquidationValue!",
								type,
								oldValue,
								newValue,
								portfolioOrId);
					}
				} else if (Doubles.isValid(newValue)) {
					LogWriter.Info(this,
							"Different TotalNetLiquidationValue!",
							type,
							oldValue,
							newValue,
							portfolioOrId);
				}
			}
			// Speed ratio old/new, guarded against a zero duration: old 3000 µs against new 1000
			// µs prints 3.00.
			if (newCalcNanoTime != 0) {
				compareFaster = (1.0 * oldCalcTime) / newCalcNanoTime;
			}
			// Nanosecond durations are divided by 1000 to print microseconds.
			String speedMsg =
					String.format("New netLiq. method: runs %.2f faster, old: %d mic.sec, new: %d mic.sec, %s, %s",
							compareFaster,
							oldCalcTime / 1000,
							newCalcNanoTime / 1000,
							types.toString(),
							portfolioOrId);
			LogWriter.Debug(this, speedMsg);
		}
		return result;
	}

	/**
	 * Single-type total via buildTotalValueQuery, now used only by the validation path in
	 * getTotalValues.
	 */
	@Deprecated
	private Double loadTotalValue(String portfolioId, PortfolioTotalValueType type, boolean retry) {
		// Stays NaN when no SQL exists for the type, preparing fails, or the query returns no row.
		Double result = Doubles.NAN;
		ResultSet rs = null;
		PreparedStatement ps = totalValueStatements.get(type);
		if (ps == null) {
			try {
				// A null SQL means the type is unsupported; nothing is cached and NaN is returned.
				String sql = buildTotalValueQuery(type);
				if (sql != null) {
					ps = getConnection().prepareStatement(sql);
					totalValueStatements.put(type, ps);
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			}
		}
		if (ps != null) {
			try {
				ps.setString(1, portfolioId);
				rs = ps.executeQuery();
				if (rs.next()) {
					result = rs.getDouble(1);
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);
				// The failed statement is dropped and closed so the retry prepares a fresh one;
				// passing false limits this to one retry.
				PreparedStatement toClose = totalValueStatements.remove(type);
				DbUtils.close(toClose);
				if (retry) {
					// retry once with a freshly prepared statement
					return loadTotalValue(portfolioId, type, false);
				}
			} finally {
				DbUtils.close(rs);
			}
		}
		return result;
	}

	/**
	 * Builds one-placeholder SQL (the portfolio name) over the Portfolio risk table for a single
	 * total type; unsupported types give null.
	 */
	static String buildTotalValueQuery(PortfolioTotalValueType type) {
		String sql = null;
		switch (type) {
		case GROSS_VALUE:
		case NET_VALUE:
		case NET_VALUE_WITH_AWAY:
		case GROSS_EXPOSURE_VALUE:
		case NET_EXPOSURE_VALUE: {
			// Like-future rows contribute PNLDAY instead of VALUE, scaled by CONVERSION. The GROSS
			// variants take ABS per row before summing: values +100 and -40 give NET 60 and GROSS
			// 140.
			StringBuilder sb = new StringBuilder().append("SELECT SUM(");
			sb.append(type == PortfolioTotalValueType.GROSS_VALUE
					|| type == PortfolioTotalValueType.GROSS_EXPOSURE_VALUE ? "ABS(" : "(");
			sb.append("CASEWHEN(R.ISLIKEFUT = '1',R.PNLDAY,R.VALUE)) * R.CONVERSION) ");
			sb.append("FROM ");
			sb.append(TableNames.Portfolio.getRiskTable());
			sb.append(" R WHERE ");
			// Cash contracts, matched on S_CONID, are excluded; the exposure variants also exclude
			// RealCash.
			sb.append("R.CONID NOT IN ");
			sb.append("(SELECT DISTINCT S_CONID FROM ");
			sb.append(TableNames.Portfolio.getContractTable());
			sb.append(" WHERE ASSETTYPE = 'CASH'");
			sb.append(
					type == PortfolioTotalValueType.GROSS_EXPOSURE_VALUE
							|| type == PortfolioTotalValueType.NET_EXPOSURE_VALUE ? " or ASSETTYPE = 'RealCash') "
									: ") ");
			sb.append("AND R.PFID IN ");
			sb.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ");
			sql = sb.toString();
			break;
		}
		case REALIZED_PNL_MTD:
		case REALIZED_PNL_YTD: {
			StringBuilder sb = new StringBuilder();
			// Builds the column name r.pnlmtdbase or r.pnlytdbase.
			sb.append("r.pnl");
			sb.append(type == PortfolioTotalValueType.REALIZED_PNL_MTD ? "mtd" : "ytd");
			sb.append("base");
			String firstVarPart = sb.toString();

			sb = new StringBuilder();
			// NVL turns NULL columns into 0 so one NULL does not blank a row. Conversion
			// multiplies only the realized day amount, not the base column.
			sb.append("SELECT SUM(NVL(");
			sb.append(firstVarPart);
			sb.append(", 0) + NVL(r.pnlrealized, 0) * NVL(r.conversion, 0)) FROM ");
			sb.append(TableNames.Portfolio.getRiskTable());
			sb.append(" R WHERE ");
			sb.append("r.pfid IN ");
			sb.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ");
			sql = sb.toString();
			break;
		}
		case MTM_PNL_MTD:
		case MTM_PNL_YTD: {
			StringBuilder sb = new StringBuilder();
			sb.append("r.mtm");
			sb.append(type == PortfolioTotalValueType.MTM_PNL_MTD ? "mtd" : "ytd");
			sb.append("base");
			String firstVarPart = sb.toString();

			sb = new StringBuilder();
			sb.append("SELECT SUM(NVL(");
			sb.append(firstVarPart);
			// Same shape as the realized case, using the MTM base column and the day P&L.
			sb.append(", 0) + NVL(r.pnlDay, 0) * NVL(r.conversion, 0)) FROM ");
			sb.append(TableNames.Portfolio.getRiskTable());
			sb.append(" R WHERE ");
			sb.append("r.pfid IN ");
			sb.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ");
			sql = sb.toString();
			break;
		}
		case UNREALIZED_PNL_MTD:
		case UNREALIZED_PNL_YTD: {
			String time = type == PortfolioTotalValueType.UNREALIZED_PNL_MTD ? "mtd" : "ytd";
			String firstVarPart = "r.mtm" + time + "base";
			String secondVarPart = "r.pnl" + time + "base";

			StringBuilder sb = new StringBuilder();
			// Unrealized = MTM base − realized base + (pnlDay − pnlrealized) × conversion. For mtm
			// 500, pnl 200, pnlDay 30, pnlrealized 10 and conversion 1 the row gives 320.
			sb.append("SELECT SUM(NVL(");
			sb.append(firstVarPart);
			sb.append(", 0) - NVL(");
			sb.append(secondVarPart);
			sb.append(", 0) + NVL(r.pnlDay, 0) * NVL(r.conversion, 0) - NVL(r.pnlrealized, 0) * NVL(r.conversion, 0)"
					+ ") FROM ");
			sb.append(TableNames.Portfolio.getRiskTable());
			sb.append(" R WHERE ");
			sb.append("r.pfid IN ");
			sb.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ");
			sql = sb.toString();
			break;
		}
		default:
			// Any other type is logged and leaves sql null.
			LogWriter.Warn(PortfolioRiskDao.class, "unsupported type", type);
		}
		return sql;
	}

	private Map<PortfolioTotalValueType, Double> loadTotalValues(String portfolio,
			Collection<PortfolioTotalValueType> originalTypes, boolean retry, FlagRetriever retriever) {

		// Requested types are split into those that already have a registered loader and those
		// that need one. The cached loaders run first, followed by newly created ones.
		Map<PortfolioTotalValueType, Double> result = new HashMap<>(originalTypes.size());
		Collection<PortfolioTotalValueType> types = new HashSet<>(originalTypes);
		types.removeAll(totalValueQueries.keySet());
		Collection<PortfolioTotalValueType> existing = new HashSet<>(originalTypes);
		existing.retainAll(totalValueQueries.keySet());
		Collection<RiskMapTableLoader> sets = new ArrayList<>(originalTypes.size());
		for (PortfolioTotalValueType type : existing) {
			sets.add(totalValueQueries.get(type));
		}
		// New loaders are registered while they are created, so the next call finds them in
		// totalValueQueries.
		sets.addAll(createTotalValueQueries(types, this, retriever));
		if (!sets.isEmpty()) {
			LogWriter.Debug(this,
					"Got number of total value queries for types.",
					sets.size(),
					originalTypes,
					portfolio);
			for (RiskMapTableLoader set : sets) {
				Map<PortfolioTotalValueType, Double> data = set.load(portfolio, retry);
				for (Map.Entry<PortfolioTotalValueType, Double> entry : data.entrySet()) {
					// A loader computes all of its sibling types, but only requested ones are
					// copied. Asking for NET_VALUE alone still runs the query for NET, GROSS and
					// NET_WITH_AWAY, and keeps only NET.
					if (originalTypes.contains(entry.getKey())) {
						result.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return result;
	}

	private Collection<RiskMapTableLoader> createTotalValueQueries(Collection<PortfolioTotalValueType> originalTypes,
			PortfolioRiskDao portfolioRiskDao, FlagRetriever retriever) {
		// At most three groups are created: plain values, exposure values and P&L.
		Collection<RiskMapTableLoader> result = new ArrayList<>(4);
		if (MoreCollections.containsAny(originalTypes,
				PortfolioTotalValueType.GROSS_VALUE,
				PortfolioTotalValueType.NET_VALUE,
				PortfolioTotalValueType.NET_VALUE_WITH_AWAY)) {
			// The plain value group also reads "CASHTABLE"; the exposure group below does not.
			List<String> tables = Arrays.asList(TableNames.Equity.getRiskTable(),
					TableNames.Commodity.getRiskTable(),
					TableNames.MoneyMarket.getRiskTable(),
					TableNames.Forex.getRiskTable(),
					TableNames.StructuredProducts.getRiskTable(),
					TableNames.VolatilityProducts.getRiskTable(),
					TableNames.Bond.getRiskTable(),
					"CASHTABLE");
			ExposureTotalsQuery valueQuery =
					new ExposureTotalsQuery(
							Arrays.asList(PortfolioTotalValueType.NET_VALUE,
									PortfolioTotalValueType.GROSS_VALUE,
									PortfolioTotalValueType.NET_VALUE_WITH_AWAY),
							tables,
							portfolioRiskDao,
							retriever);
			registerQuery(valueQuery);
			result.add(valueQuery);
		}
		if (MoreCollections.containsAny(originalTypes,
				PortfolioTotalValueType.GROSS_EXPOSURE_VALUE,
				PortfolioTotalValueType.NET_EXPOSURE_VALUE)) {
			List<String> tables = Arrays.asList(TableNames.Equity.getRiskTable(),
					TableNames.Commodity.getRiskTable(),
					TableNames.MoneyMarket.getRiskTable(),
					TableNames.Forex.getRiskTable(),
					TableNames.StructuredProducts.getRiskTable(),
					TableNames.VolatilityProducts.getRiskTable(),
					TableNames.Bond.getRiskTable());
			ExposureTotalsQuery valueQuery =
					new ExposureTotalsQuery(
							Arrays.asList(
									PortfolioTotalValueType.NET_EXPOSURE_VALUE,
									PortfolioTotalValueType.GROSS_EXPOSURE_VALUE),
							tables,
							portfolioRiskDao,
							retriever);
			registerQuery(valueQuery);
			result.add(valueQuery);
		}
		if (MoreCollections.containsAny(originalTypes,
				PortfolioTotalValueType.REALIZED_PNL_MTD,
				PortfolioTotalValueType.REALIZED_PNL_YTD,
				PortfolioTotalValueType.MTM_PNL_MTD,
				PortfolioTotalValueType.MTM_PNL_YTD,
				PortfolioTotalValueType.UNREALIZED_PNL_MTD,
				PortfolioTotalValueType.UNREALIZED_PNL_YTD)) {
			List<String> tables = Arrays.asList(TableNames.Equity.getRiskTable(),
					TableNames.Commodity.getRiskTable(),
					TableNames.MoneyMarket.getRiskTable(),
					TableNames.StructuredProducts.getRiskTable(),
					TableNames.VolatilityProducts.getRiskTable(),
					TableNames.Bond.getRiskTable(),
					TableNames.Forex.getRiskTable());
			// When both month-to-date and year-to-date P&L types are requested, a single
			// FullPnlQuery covers both sets and the method returns at once, skipping the separate
			// MTD and YTD loaders.
			if (MoreCollections.containsAny(originalTypes,
					PortfolioTotalValueType.MTM_PNL_MTD,
					PortfolioTotalValueType.REALIZED_PNL_MTD,
					PortfolioTotalValueType.UNREALIZED_PNL_MTD)
					&& MoreCollections.containsAny(originalTypes,
							PortfolioTotalValueType.MTM_PNL_YTD,
							PortfolioTotalValueType.REALIZED_PNL_YTD,
							PortfolioTotalValueType.UNREALIZED_PNL_YTD)) {
				List<PortfolioTotalValueType> types = new ArrayList<>(PortfolioTotalValueType.MONTHLY_PNL_VALUES.size()
						+ PortfolioTotalValueType.YEARLY_PNL_VALUES.size());
				types.addAll(PortfolioTotalValueType.MONTHLY_PNL_VALUES);
				types.addAll(PortfolioTotalValueType.YEARLY_PNL_VALUES);
				FullPnlQuery fullYearQuery = new FullPnlQuery(types, tables, portfolioRiskDao, retriever);
				registerQuery(fullYearQuery);
				result.add(fullYearQuery);
				return result;
			}
			if (MoreCollections.containsAny(originalTypes,
					PortfolioTotalValueType.MTM_PNL_MTD,
					PortfolioTotalValueType.REALIZED_PNL_MTD,
					PortfolioTotalValueType.UNREALIZED_PNL_MTD)) {
				MtdPnlQuery mtdQuery =
						new MtdPnlQuery(PortfolioTotalValueType.MONTHLY_PNL_VALUES, tables, portfolioRiskDao, retriever);
				registerQuery(mtdQuery);
				result.add(mtdQuery);
			}
			if (MoreCollections.containsAny(originalTypes,
					PortfolioTotalValueType.MTM_PNL_YTD,
					PortfolioTotalValueType.REALIZED_PNL_YTD,
					PortfolioTotalValueType.UNREALIZED_PNL_YTD)) {
				YtdPnlQuery ytdQuery =
						new YtdPnlQuery(PortfolioTotalValueType.YEARLY_PNL_VALUES, tables, portfolioRiskDao, retriever);
				registerQuery(ytdQuery);
				result.add(ytdQuery);
			}
		}
		return result;
	}

	protected void registerQuery(RiskMapTableLoader query) {
		// Every type the loader declares points at it, replacing any loader registered earlier for
		// that type.
		for (PortfolioTotalValueType type : query.portfolioTypes) {
			totalValueQueries.put(type, query);
		}
	}

	public Map<PortfolioTotalValueType, Double> getTotalValuesForConid(String portfolioId,
			Underlying model, Collection<PortfolioTotalValueType> types, FlagRetriever retriever) {

		// Starts with retry enabled so each failed type gets one more attempt.
		return loadTotalValuesForConid(portfolioId, model, types, true, retriever);
	}

	private Map<PortfolioTotalValueType, Double> loadTotalValuesForConid(final String portfolio,
			final Underlying selector,
			final Collection<PortfolioTotalValueType> types,
			boolean retry,
			FlagRetriever retriever) {

		// Without a specific underlying, portfolio-level totals are returned instead.
		if (selector == null || selector.isAll() || selector.isWildcard()) {
			return getTotalValues(portfolio, types, retriever);
		}

		Collection<PortfolioTotalValueType> allLevelTypes = new ArrayList<>(types);
		Map<PortfolioTotalValueType, Double> result = new HashMap<>(types.size());
		// After retainAll only the requested types in ALWAYS_ALL_LEVEL remain. Types in
		// ALWAYS_ALL_LEVEL are always taken at portfolio level and removed from the caller's
		// collection, which this method therefore modifies.
		allLevelTypes.retainAll(PortfolioTotalValueType.ALWAYS_ALL_LEVEL);
		if (!allLevelTypes.isEmpty()) {
			result.putAll(getTotalValues(portfolio, allLevelTypes, retriever));
			types.removeAll(allLevelTypes);
		}
		// Collects the types whose query failed on the first pass.
		Collection<PortfolioTotalValueType> redo = new HashSet<>(types.size());
		for (PortfolioTotalValueType type : types) {
			Double v = Double.NaN;
			PreparedStatement ps = conidTotalStatements.get(type);
			if (ps == null) {
				try {
					StringBuilder sb = new StringBuilder().append("SELECT SUM(");
					// Only GROSS_VALUE takes ABS; every other type gets the same signed sum.
					sb.append(type == PortfolioTotalValueType.GROSS_VALUE ? "ABS(" : "(");
					// Like-future rows use PNLDAY; a Forex row whose conid equals its underid
					// yields NULL, so SUM skips it. Other rows use VALUE, and all are scaled by
					// CONVERSION.
					sb.append("CASEWHEN(R.ISLIKEFUT = '1', R.PNLDAY, CASEWHEN(R.TYPE = 'Forex' AND R.UNDERID IS NOT NULL AND R.CONID = R.UNDERID, NULL, R.VALUE))) * R.CONVERSION) ");
					sb.append("FROM ");
					sb.append(TableNames.Portfolio.getRiskTable());
					sb.append(" R WHERE ");
					sb.append("R.UNDERID = ? AND R.PFID IN ");
					sb.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ");
					ps = getConnection().prepareStatement(sb.toString());
					conidTotalStatements.put(type, ps);
				} catch (SQLException e) {
					LogWriter.Error(this, e);
				}
			}
			if (ps != null) {
				ResultSet rs = null;
				try {
					ps.setInt(1, selector.getContract().getConid());
					ps.setString(2, portfolio);
					rs = ps.executeQuery();
					if (rs.next()) {
						// SUM over no matching rows is SQL NULL, which getDouble reads as 0; v
						// stays NaN only when no row comes back.
						v = rs.getDouble(1);
					}
					result.put(type, v);
				} catch (SQLException e) {
					LogWriter.Error(this, e);
					PreparedStatement toClose = conidTotalStatements.remove(type);
					DbUtils.close(toClose);
					if (retry) {
						// retried once below with a freshly prepared statement
						redo.add(type);
					}
				} finally {
					DbUtils.close(rs);
				}
			}
		}
		if (!redo.isEmpty()) {
			// The second pass runs with retry false, so each type is retried at most once.
			result.putAll(loadTotalValuesForConid(portfolio, selector, redo, false, retriever));
		}
		return result;
	}

	/**
	 * @return true if there's at least one position with SELECTED &gt; 0
	 */
	public boolean hasSelectedContracts(final String portfolio) {
		// Checks this dao's own risk table.
		return queryHasSelected(portfolio, true);
	}

	private boolean queryHasSelected(final String portfolio, boolean retry) {
		// Any row with SELECTED > 0 makes the result true. On failure the cached statement is
		// cleared so the single retry prepares it again.
		boolean returnVal = false;

		ResultSet rs = null;
		try {
			if (hasSelectedStatement == null) {
				hasSelectedStatement = getConnection().prepareStatement(new StringBuilder()
						.append("SELECT CONID FROM ").append(riskTable).append(" WHERE SELECTED > 0 AND pfId IN ")
						.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ").append(" LIMIT 1").toString());
			}
			hasSelectedStatement.setString(1, portfolio);
			rs = hasSelectedStatement.executeQuery();
			if (rs.next()) {
				returnVal = true;
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			hasSelectedStatement = null;
			if (retry) {
				// retry once with a freshly prepared statement
				return queryHasSelected(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}

		return returnVal;
	}

	public boolean hasSelectedPositions(final String portfolio) {
		// Same check as hasSelectedContracts, but always against the Portfolio risk table and
		// without a retry.
		boolean returnVal = false;

		ResultSet rs = null;
		try {
			if (selectedPositionsStatement == null) {
				selectedPositionsStatement = getConnection()
						.prepareStatement(new StringBuilder().append("SELECT CONID FROM ")
								.append(TableNames.Portfolio.getRiskTable()).append(" WHERE SELECTED > 0 AND pfId IN ")
								.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ").append(" LIMIT 1")
								.toString());
			}
			selectedPositionsStatement.setString(1, portfolio);
			rs = selectedPositionsStatement.executeQuery();
			if (rs.next()) {
				returnVal = true;
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return returnVal;
	}

	public List<IaTraderIf.Pos> loadComboPositions(final String portfolio) {
		// Stays null when no host is available or the query fails before rows are read; the result
		// is passed through Lists.notNull.
		List<IaTraderIf.Pos> newList = null;

		final RiskNavHost host = Messages.getHost();
		if (host != null) {
			ResultSet rs = null;
			try {
				if (comboPositionsStatement == null) {
					// Bond tables select only CONID and SIZE, so the column indexes shift:
					// non-bond rows read the key from 1, conid from 2 and size from 3; bond rows
					// read conid from 1 and size from 2.
					String sql = new StringBuilder().append(isBond ? "SELECT" : "SELECT COMBOKEY,").append(" CONID, SIZE FROM ").toString();
					comboPositionsStatement = getConnection()
							.prepareStatement(new StringBuilder().append(sql).append(riskTable)
									.append(" WHERE SELECTED > 0 AND pfId IN ")
									.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ").toString());
				}
				comboPositionsStatement.setString(1, portfolio);
				rs = comboPositionsStatement.executeQuery();
				if (rs != null) {
					newList = new LinkedList<>();
					while (rs.next()) {
						int i = 1;
						final String key = isBond ? null : rs.getString(i++);
						// A missing key maps to ComboKeyITF.NULL; any other key is resolved
						// through the host.
						final ComboKeyITF comboKey = key == null ? ComboKeyITF.NULL : host.getComboKey(key);
						IaTraderIf.Pos pos = new IaTraderIf.Pos(comboKey,
								new ContractID(rs.getInt(i++)),
								rs.getDouble(i));
						newList.add(pos);
					}
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			} finally {
				DbUtils.close(rs);
			}
		}
		return Lists.notNull(newList);
	}

	public List<IaTraderIf.Pos> loadPositions(final String portfolio) {
		return queryPositions(portfolio, true);
	}

	private List<IaTraderIf.Pos> queryPositions(final String portfolio, boolean retry) {
		// Selected positions, as conid and size, from the Portfolio risk table; one retry with a
		// freshly prepared statement.
		List<IaTraderIf.Pos> newList = new ArrayList<>();

		ResultSet rs = null;
		try {
			if (selectedConidStatement == null) {
				selectedConidStatement = getConnection()
						.prepareStatement(new StringBuilder().append("SELECT CONID,SIZE FROM ")
								.append(TableNames.Portfolio.getRiskTable()).append(" WHERE SELECTED > 0 AND pfId IN ")
								.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ").toString());
			}
			selectedConidStatement.setString(1, portfolio);
			rs = selectedConidStatement.executeQuery();
			while (rs.next()) {
				IaTraderIf.Pos pos = new IaTraderIf.Pos(new ContractID(rs.getInt(1)), rs.getDouble(2));
				newList.add(pos);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			selectedConidStatement = null;
			if (retry) {
				// retry once with a freshly prepared statement
				return queryPositions(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}

		return newList;
	}

	public ContractInfo loadContract(final String portfolio) {
		return queryContract(portfolio, true);
	}

	private ContractInfo queryContract(final String portfolio, boolean retry) {
		// Both the SQL and the row mapping come from ContractInfo; the cached statement is cleared
		// on failure before the single retry.
		ContractInfo cInfo = null;
		ResultSet rs = null;
		try {
			if (contractStatement == null) {
				contractStatement = getConnection().prepareStatement(ContractInfo.SELECT_SQL);
			}
			contractStatement.setString(1, portfolio);
			rs = contractStatement.executeQuery();
			cInfo = ContractInfo.readRow(rs);
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			contractStatement = null;
			if (retry) {
				// retry once with a freshly prepared statement
				return queryContract(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}
		return cInfo;
	}

	public PortfolioExposureSummary loadPortfolioInfo(final String portfolio) {
		return queryPortfolioInfo(portfolio, true);
	}

	private PortfolioExposureSummary queryPortfolioInfo(final String portfolio, boolean retry) {
		// With the feature flag off, null is returned without touching the database.
		if (!FeatureFlags.isEnabled()) {
			return null;
		}

		PortfolioExposureSummary portfolioInfo = null;
		ResultSet rs = null;
		try {
			if (portfolioInfoStatement == null) {
				// The SQL is built for this dao's risk table and reads back through
				// PortfolioExposureSummary.fromResultSet.
				portfolioInfoStatement = getConnection().prepareStatement(PortfolioExposureSummary.exposureSummarySql(riskTable));
			}
			portfolioInfoStatement.setString(1, portfolio);
			rs = portfolioInfoStatement.executeQuery();
			portfolioInfo = PortfolioExposureSummary.fromResultSet(rs);
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			portfolioInfoStatement = null;
			if (retry) {
				// retry once with a freshly prepared statement
				return queryPortfolioInfo(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}
		return portfolioInfo;
	}

	public Set<Contract.AssetType> loadAssetTypes(final String portfolio) {
		// Distinct asset types of the portfolio's contracts, read from the Portfolio risk and
		// contract tables.
		final Set<Contract.AssetType> result = new HashSet<>();

		ResultSet rs = null;
		try {
			if (assetTypesStatement == null) {
				final String sql = new StringBuilder().append("select distinct pfc.ASSETTYPE from ")
						.append(TableNames.Portfolio.getRiskTable()).append(" pfr, ")
						.append(TableNames.Portfolio.getContractTable())
						.append(" pfc where pfr.pfId IN ")
						.append(" (SELECT id FROM Portfolio WHERE portfolio = ?) ")
						.append(" and pfr.conid = pfc.conid").toString();
				assetTypesStatement = getConnection().prepareStatement(sql);
			}

			assetTypesStatement.setString(1, portfolio);
			rs = assetTypesStatement.executeQuery();
			while (rs.next()) {
				final String str = rs.getString(1);
				// RealCash rows are skipped before conversion with Contract.AssetType.valueOf.
				if ("RealCash".equals(str)) {
					continue;
				}
				result.add(Contract.AssetType.valueOf(str));
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}

		return result;
	}

	private static String joinRepeated(String append, int count) {
		// Repeats the text count times, joined by ", ": "a" with 3 gives "a, a, a", and 0 gives
		// "".
		String[] arr = new String[count];
		Arrays.fill(arr, append);
		return joinStrings(", ", arr);
	}

	private static String joinStrings(String sep, String... strs) {
		// Null or no strings give "", a single string is returned as is, and otherwise sep goes
		// between neighbours.
		String result = "";
		if (strs == null || strs.length == 0) {
			result = "";
		} else if (strs.length == 1) {
			result = strs[0];
		} else {
			StringBuilder sb = new StringBuilder(strs[0]);
			for (int ii = 1; ii < strs.length; ++ii) {
				sb.append(sep).append(strs[ii]);
			}
			result = sb.toString();
		}
		return result;
	}
}
