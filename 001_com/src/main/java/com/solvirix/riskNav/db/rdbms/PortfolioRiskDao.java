/*
 * Reads portfolio risk figures from a named risk table, a contract table and the view_pfrisk and
 * view_pfcontract views, over connections taken from the ConnectionProvider. The figures are
 * per-type and per-asset-type size and value sums, option call and put sums, liquidation-period
 * shares, counts, expiries, option chains, total values and position lists. Most queries are built
 * with StringBuilder on first use and kept in PreparedStatement fields, so later calls only bind
 * the portfolio, and sometimes account, parameters and execute. The total-value queries are cached
 * per PortfolioTotalValueType in two EnumMaps. Each query method reads the RiskDatabase checking
 * or skip-checks flag at call time, logs any SQLException, and several drop a cached statement on
 * failure and call themselves once more with canRetry false.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.PfOptStatistics;
import com.solvirix.riskNav.model.PfPeriodStatistics;
import com.solvirix.riskNav.model.PfStockStatistics;
import com.solvirix.riskNav.model.PfStockStatisticsBean.Type;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.FeatureFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import riskenv.IaTraderIf.Pos;

/**
 * Reads portfolio risk statistics and totals from the risk tables.
 */
public class PortfolioRiskDao {

	/**
	 * SQL fragment that maps the sign of f.size to a Type name: positive to Long, negative to
	 * Short and zero to Closed, as column "type". Readers turn it back into a Type with
	 * Type.valueOf after trimming. It needs the risk table aliased as f.
	 */
	private static final String TYPE_CASE_SQL;
	static {
		StringBuilder sbuf = new StringBuilder(128);
		sbuf.append("(CASE ");
		sbuf.append("WHEN f.size > 0 THEN '").append(Type.Long).append("' ");
		sbuf.append("WHEN f.size < 0 THEN '").append(Type.Short).append("' ");
		sbuf.append("ELSE '").append(Type.Closed).append("' ");
		sbuf.append("END) AS type ");
		TYPE_CASE_SQL = sbuf.toString();
	}

	/**
	 * Sums absolute sizes, so long and short rows add up instead of cancelling; e.g. sizes 100 and
	 * -40 in one group give 140.
	 */
	private static final String SIZE_SUM_SQL = "SUM(ABS(f.size)) size ";
	/**
	 * Each value is multiplied by its conversion and made absolute before summing; e.g. value 50
	 * with conversion 2 adds 100, and so does value -50.
	 */
	private static final String VALUE_SUM_SQL = "SUM(ABS(f.value * f.conversion)) value ";

	/**
	 * Keeps rows whose portfolio id belongs to a Portfolio row with the given name and an account
	 * matching a LIKE pattern. It adds two parameters, portfolio then account. Every statement
	 * here places it so they are parameters 1 and 2, except bulkStatement, where the period
	 * parameters come first.
	 */
	private static final String PORTFOLIO_FILTER_SQL = "f.pfId IN " +
		"(SELECT id FROM Portfolio " +
		"WHERE portfolio = ? AND account LIKE ?) ";

	/**
	 * Supplies the connection on which each statement is prepared; a cached statement stays tied
	 * to the connection that was current when it was first prepared.
	 */
	private final ConnectionProvider connectionSource;

	/**
	 * Risk table name, used uppercased in some queries and as given in others; getRiskStats
	 * compares it with EquityRiskTable.RISK_TABLE.
	 */
	private final String riskTable;
	private final String contractTable;

	/**
	 * Lazily prepared statements, null until their method first runs with checks on.
	 */
	private PreparedStatement expiryStatement = null;
	private PreparedStatement countStatement = null;
	private PreparedStatement countByPortfolioStatement = null;

	private PreparedStatement assetStatsStatement = null;
	private PreparedStatement optionStatsStatement = null;

	private PreparedStatement stockStatsStatement;
	private PreparedStatement medianDaysStatement;
	private PreparedStatement totalsStatement;
	private PreparedStatement bulkStatement;

	// statements prepared on demand per PortfolioTotalValueType
	private final Map<PortfolioTotalValueType,PreparedStatement> grossValueStatements =
			new EnumMap<PortfolioTotalValueType,PreparedStatement>(PortfolioTotalValueType.class);
	/**
	 * Per-underlying total-value statements used by loadContractTotalValue. The map above holds
	 * the whole-portfolio statements for every supported type, not only gross value.
	 */
	private final Map<PortfolioTotalValueType,PreparedStatement> netValueStatements =
			new EnumMap<PortfolioTotalValueType,PreparedStatement>(PortfolioTotalValueType.class);

	/**
	 * hasRowsStatement, positionListStatement, portfolioTotalsStatement and riskRowStatement are
	 * set back to null after a failure, so the next call prepares them again.
	 */
	private PreparedStatement hasSelectedStatement = null;
	private PreparedStatement hasRowsStatement = null;
	private PreparedStatement positionListStatement = null;
	private PreparedStatement selectedPositionsStatement = null;

	private PreparedStatement portfolioTotalsStatement = null;

	private PreparedStatement assetTypesStatement = null;

	private PreparedStatement riskRowStatement = null;


	/**
	 * Takes the risk table, contract table and contract view names from the table set and
	 * delegates.
	 */
	public PortfolioRiskDao(RDBMS.RegularTableNames tables, ConnectionProvider dataSource) {
		this(tables.getRiskTable(), tables.getContractTable(), tables.getContractView(), dataSource);
	}

	/**
	 * Only stores the names and the provider; no connection is used until a query method runs.
	 */
	public PortfolioRiskDao(String riskTable, String contractTable, String contractView, ConnectionProvider dataSource) {
		this.riskTable = riskTable;
		this.connectionSource = dataSource;

		this.contractTable = contractTable;
	}

	/**
	 * Returns map of asset type to stock statistics for that asset type
	 *
	 * @return the asset type stats
	 */
	public Map<AssetType,PfStockStatistics> getAssetTypeStats(String portfolio, String account) {
		// The flag is read once, so one call follows a single setting throughout.
		boolean checking = RiskDatabase.isChecking();

		Map<AssetType,PfStockStatistics> map = new HashMap<AssetType,PfStockStatistics>();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.assetStatsStatement == null) {
					// Groups scenario-0 rows of stock, future, basket and CFD contracts by
					// position type and asset type. Each result row is one (type, asset) pair with
					// its summed absolute size and converted value.
					StringBuilder sbuf = new StringBuilder(256);
					sbuf.append("SELECT ");
					sbuf.append(TYPE_CASE_SQL).append(", ");
					sbuf.append(SIZE_SUM_SQL).append(", ");
					sbuf.append(VALUE_SUM_SQL).append(", ");
					sbuf.append("D.ASSETTYPE as Asset FROM PUBLIC.").append(riskTable.toUpperCase()).append(" F ");
					sbuf.append("JOIN PUBLIC.").append(contractTable.toUpperCase()).append(" D ON F.CONID = D.CONID ");
					sbuf.append("WHERE (D.ASSETTYPE = 'STK' OR D.ASSETTYPE = 'FUT' OR D.ASSETTYPE = 'BASKET' OR D.ASSETTYPE = 'CFD') AND F.SCENARIOID = 0 AND ");
					sbuf.append(PORTFOLIO_FILTER_SQL);
					sbuf.append("GROUP BY Type, Asset ");
					String sql = sbuf.toString();

					this.assetStatsStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.assetStatsStatement.setString(1, portfolio);
			}

			// A null account becomes the LIKE wildcard %, which matches every account of the
			// portfolio.
			String likeVal = account;
			if (checking && likeVal == null) {
				likeVal = "%";
			}
			this.assetStatsStatement.setString(2, likeVal);
			rs = this.assetStatsStatement.executeQuery();
			while (rs.next()) {
				// Columns come in SELECT order: type, size, value, asset. The strings are trimmed
				// before valueOf, and an unknown name throws IllegalArgumentException, which the
				// SQLException handler does not catch.
				Type ptype = Type.valueOf(rs.getString(1).trim());
				Integer psize = rs.getInt(2);
				Double pvalue = rs.getDouble(3);
				AssetType assetType = AssetType.valueOf(rs.getString(4).trim());

				// One PfStockStatistics per asset type gathers its Long, Short and Closed figures;
				// e.g. rows (Long, STK) and (Short, STK) both land in the STK record.
				PfStockStatistics dataRecord = map.get(assetType);
				if (!checking) {
					return map;
				}
				if (dataRecord == null) {
					dataRecord = new PfStockStatistics();
					map.put(assetType, dataRecord);
				}
				dataRecord.setIntValue(ptype, psize);
				dataRecord.setDoubleValue(ptype, pvalue);
			}

			// Totals are computed only after every row is stored, so each record sums its full set
			// of types.
			for (PfStockStatistics dataRecord : map.values()) {
				dataRecord.computeTotals();
				if (!checking) {
					break;
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return map;
	}

	/**
	 * Returns stats for options
	 *
	 * @return the option stats
	 */
	public PfOptStatistics getOptionStats(String portfolio, String account) {
		// The record is returned even if the query fails; on failure it holds only the rows read
		// before the error.
		PfOptStatistics dataRecord = new PfOptStatistics();

		boolean skip = RiskDatabase.isSkipChecks();

		ResultSet rs = null;
		try {
			if (!skip) {
				if (this.optionStatsStatement == null) {
					StringBuilder sbuf = new StringBuilder(256);
					sbuf.append("SELECT ");
					sbuf.append(TYPE_CASE_SQL).append(",  ");
					// Calls and Puts sum signed sizes for rights C and P before taking ABS, while
					// BOTHV sums every size. Within one type group the sizes share a sign, so
					// BOTHV equals Calls plus Puts when every right is C or P. E.g. Long calls of
					// 3 and 2 and a Long put of 4 give Calls 5, Puts 4 and BOTHV 9.
					sbuf.append("ABS(SUM(case when D.DERIVRIGHT = 'C' then F.SIZE else 0 end)) AS Calls, ");
					sbuf.append("ABS(SUM(case when D.DERIVRIGHT = 'P' then F.SIZE else 0 end)) AS Puts, ");
					sbuf.append("ABS(SUM(F.SIZE)) AS BOTHV, ");
					sbuf.append("ABS(SUM(F.VALUE * F.CONVERSION)) AS VALUE  ");

					sbuf.append("FROM PUBLIC.").append(riskTable.toUpperCase()).append(" F ");
					sbuf.append("JOIN PUBLIC.").append(contractTable.toUpperCase()).append(" D ON F.CONID = D.CONID ");
					sbuf.append("WHERE ");
					sbuf.append("(D.ASSETTYPE = 'OPT' OR D.ASSETTYPE = 'WAR' OR D.ASSETTYPE = 'IOPT') AND F.SCENARIOID = 0 AND ");
					sbuf.append(PORTFOLIO_FILTER_SQL);
					sbuf.append("GROUP BY Type");
					String sql = sbuf.toString();

					this.optionStatsStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.optionStatsStatement.setString(1, portfolio);
			}

			String likeVal = account;
			if (!skip && likeVal == null) {
				likeVal = "%";
			}
			this.optionStatsStatement.setString(2, likeVal);
			rs = this.optionStatsStatement.executeQuery();

			while (rs.next()) {
				// Columns are type, calls, puts, both and value; each type group sets its four
				// slots in dataRecord.
				Type ptype = Type.valueOf(rs.getString(1).trim());
				Integer callSize = rs.getInt(2);
				Integer putSize = rs.getInt(3);
				Integer bothSize = rs.getInt(4);
				Double pvalue = rs.getDouble(5);

				dataRecord.setBothValue(ptype, bothSize);
				dataRecord.setCallValue(ptype, callSize);
				dataRecord.setPutValue(ptype, putSize);
				dataRecord.setValue(ptype, pvalue);
				if (skip) {
					return dataRecord;
				}
			}
			// computeTotals runs once, after every type group has been stored.
			dataRecord.computeTotals();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return dataRecord;
	}

	/**
	 * Returns stats for period
	 *
	 * @return the stats
	 */

	public PfPeriodStatistics getRiskStats(String portfolio, String account) {
		// Per-type sums load first. With skip-checks off, a risk table other than
		// EquityRiskTable.RISK_TABLE returns right after them, so neither median days nor period
		// shares are loaded for it.
		boolean skip = RiskDatabase.isSkipChecks();
		PfPeriodStatistics statistics = new PfPeriodStatistics();
		loadStockStats(portfolio, account, statistics);
		if (!skip) {
			if (!EquityRiskTable.RISK_TABLE.equals(this.riskTable)) {
				return statistics;
			}
			loadMedianDays(portfolio, account, statistics);
		}
		loadTotals(portfolio, account, statistics);
		return statistics;
	}

	private void loadStockStats(String portfolio, String account, PfPeriodStatistics statistics) {
		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.stockStatsStatement == null) {
					// Same per-type size and value sums as the asset query, but over all
					// scenario-0 rows of the risk table and without the contract join.
					StringBuilder sbuf = new StringBuilder(256);
					sbuf.append("SELECT ");
					sbuf.append(TYPE_CASE_SQL).append(", ");
					sbuf.append(SIZE_SUM_SQL).append(", ");
					sbuf.append(VALUE_SUM_SQL);
					sbuf.append("FROM PUBLIC.").append(riskTable).append(" f ");
					sbuf.append("WHERE f.scenarioId = 0 AND ").append(PORTFOLIO_FILTER_SQL);
					sbuf.append("GROUP BY type");
					String sql = sbuf.toString();

					this.stockStatsStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.stockStatsStatement.setString(1, portfolio);
			}
			String likeVal = account;
			if (checking && likeVal == null) {
				likeVal = "%";
			}
			this.stockStatsStatement.setString(2, likeVal);
			rs = this.stockStatsStatement.executeQuery();
			while (rs.next()) {
				Type ptype = Type.valueOf(rs.getString(1).trim());
				Integer psize = rs.getInt(2);
				Double pvalue = rs.getDouble(3);
				// Each returned type sets its integer and double slots; a type with no rows is
				// left as PfPeriodStatistics made it.
				statistics.setIntByType(ptype, psize);
				statistics.setDoubleByType(ptype, pvalue);
				if (!checking) {
					return;
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void loadMedianDays(String portfolio, String account, PfPeriodStatistics statistics) {
		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.medianDaysStatement == null) {
					// The inner query sums daysToLiquidate per underlying within each type. The
					// outer query takes the median of those sums per type and rounds it up. E.g.
					// Long underlyings with 2, 3 and 10 days give 3, and with 2 and 3 days the
					// median 2.5 becomes 3.
					StringBuilder sbuf = new StringBuilder(256);
					sbuf.append("SELECT type, CEIL(MEDIAN(days)) medDays FROM");
					sbuf.append(" (SELECT ");
					sbuf.append(TYPE_CASE_SQL).append(", ");
					sbuf.append("SUM(f.daysToLiquidate) days ");
					sbuf.append("FROM PUBLIC.").append(riskTable).append(" f ");
					sbuf.append("WHERE f.scenarioId = 0 AND ").append(PORTFOLIO_FILTER_SQL);
					sbuf.append("AND f.daysToLiquidate IS NOT NULL ");
					sbuf.append("GROUP BY type, f.underId ");
					sbuf.append("ORDER BY type, days) ");
					sbuf.append("GROUP BY type");
					String sql = sbuf.toString();

					this.medianDaysStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.medianDaysStatement.setString(1, portfolio);
			}
			String likeVal = account;
			if (checking && likeVal == null) {
				likeVal = "%";
			}
			this.medianDaysStatement.setString(2, likeVal);
			rs = this.medianDaysStatement.executeQuery();
			while (rs.next()) {
				Type ptype = Type.valueOf(rs.getString(1).trim());
				Integer medDays = Integer.valueOf(rs.getInt(2));
				// The rounded median is stored as the rank value of its type.
				statistics.setRankByType(ptype, medDays);
				if (!checking) {
					return;
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void loadTotals(String portfolio, String account, PfPeriodStatistics statistics) {
		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.totalsStatement == null) {
					// Grand totals of absolute size and converted value over rows that have a
					// daysToLiquidate; they are the denominators of the period shares below.
					StringBuilder sbuf = new StringBuilder(256);
					sbuf.append("SELECT ");
					sbuf.append(SIZE_SUM_SQL).append(", ");
					sbuf.append(VALUE_SUM_SQL);
					sbuf.append("FROM PUBLIC.").append(riskTable).append(" f ");
					sbuf.append("WHERE f.scenarioId = 0 AND ").append(PORTFOLIO_FILTER_SQL);
					sbuf.append("AND f.daysToLiquidate IS NOT NULL ");
					String sql = sbuf.toString();

					this.totalsStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.totalsStatement.setString(1, portfolio);
			}
			String likeVal = account;
			if (checking && likeVal == null) {
				likeVal = "%";
			}
			this.totalsStatement.setString(2, likeVal);
			rs = this.totalsStatement.executeQuery();
			// Both stay NaN if the query yields no row, and every share divided by them is then
			// NaN.
			double totals = Double.NaN;
			double vtotals = Double.NaN;
			if (rs.next()) {
				int col = 0;
				totals = rs.getDouble(++col);
				vtotals = rs.getDouble(++col);
			}
			// The first result set is closed before the second query, so rs can be reused and
			// finally closes only the bulk result.
			DbUtils.close(rs);
			rs = null;

			// share of size and value that can be liquidated within each period
			if (this.bulkStatement == null) {
				// For period p and holding days d, each term counts the full amount when d <= p
				// and scales it by p / d otherwise; e.g. size 1000 needing 3 days counts in full
				// at p = 5. Each term has two placeholders, and both are bound to p.
				String SUM_SIZE = String.format("SUM(%s * CASEWHEN(days <= ?, 1, ? / days))", "size");
				String SUM_VALUE = String.format("SUM(%s * CASEWHEN(days <= ?, 1, ? / days))", "value");
				String SUM_ALL = join(", ", SUM_SIZE, SUM_VALUE);
				// The size and value pair is repeated once per entry of
				// PfPeriodStatistics.PERIODS, giving two columns per period in period order; the
				// read loop below uses the same order.
				String SUM_EXPR = joinRepeated(SUM_ALL, PfPeriodStatistics.PERIODS.size());

				StringBuilder sbuf = new StringBuilder();
				sbuf.append("SELECT ").append(SUM_EXPR);
				sbuf.append("FROM ");
				// The subquery groups by underlying first, so days is the summed daysToLiquidate
				// of one underlying, and size and value are its absolute totals.
				sbuf.append("(SELECT ");
				sbuf.append(SIZE_SUM_SQL).append(", ");
				sbuf.append(VALUE_SUM_SQL).append(", ");
				sbuf.append("SUM(f.daysToLiquidate) days ");
				sbuf.append("FROM PUBLIC.").append(riskTable).append(" f ");
				sbuf.append("WHERE f.scenarioId = 0 AND ").append(PORTFOLIO_FILTER_SQL);
				sbuf.append("AND f.daysToLiquidate IS NOT NULL ");
				sbuf.append("GROUP BY f.underId)");

				String sql = sbuf.toString();

				// bulkStatement is prepared whatever the checking flag is.
				this.bulkStatement = this.connectionSource.getConnection().prepareStatement(sql);
			}

			// Parameters are numbered in text order: four per period, then portfolio and account.
			// With three periods, 12 period parameters come first, then portfolio at 13 and
			// account at 14.
			int param = 0;
			for (Integer period : PfPeriodStatistics.PERIODS) {
				if (!checking) {
					return;
				}
				// each period has two placeholders in both the size and the value sum
				for (int i = 0; i < 2 * 2; ++i) {
					this.bulkStatement.setInt(++param, period.intValue());
				}
			}
			this.bulkStatement.setString(++param, portfolio);
			likeVal = account;
			if (checking && likeVal == null) {
				likeVal = "%";
			}
			this.bulkStatement.setString(++param, likeVal);
			rs = this.bulkStatement.executeQuery();
			if (!checking) {
				return;
			}

			if (rs.next()) {
				int col = 0;
				for (Integer period : PfPeriodStatistics.PERIODS) {
					Double pos = rs.getDouble(++col);
					Double value = rs.getDouble(++col);
					// Each period's summed size and value are divided by the grand totals to give
					// the share that can be liquidated within it; e.g. 600 of a total size 1000
					// gives 0.6. In Java double division, a zero total gives Infinity or NaN.
					statistics.setDoubleByInt(period.intValue(), Double.valueOf(pos.doubleValue() / totals));
					statistics.setAltDoubleByInt(period.intValue(), Double.valueOf(value.doubleValue() / vtotals));
					if (!checking) {
						break;
					}
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
	}

	public boolean hasPositions(String portfolio) {
		boolean skip = RiskDatabase.isSkipChecks();
		int rows = 0;
		ResultSet rs = null;
		try {
			if (!skip) {
				// COUNT with LIMIT 1 still returns one count row. Unlike countPositions, this
				// counts rows of every scenario.
				if (this.countByPortfolioStatement == null) {
					StringBuilder sbuf = new StringBuilder(128);
					sbuf.append("SELECT COUNT(CONID) FROM ").append(riskTable).append(" ");
					sbuf.append("WHERE pfId IN (SELECT id FROM ").append("Portfolio");
					sbuf.append(" WHERE PORTFOLIO = ?) ");
					sbuf.append("LIMIT 1");

					this.countByPortfolioStatement = this.connectionSource.getConnection().prepareStatement(sbuf.toString());
				}
				this.countByPortfolioStatement.setString(1, portfolio);
			}

			rs = this.countByPortfolioStatement.executeQuery();
			if (!skip && rs.next()) {
				rows = rs.getInt(1);
				// The count is folded to 0 or 1, because only whether rows exist matters.
				rows = rows > 0 ? 1 : 0;
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		// False when nothing matched or the query failed.
		return rows != 0;
	}

	public int countPositions(String portfolio) {
		int rows = 0;

		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			Connection connection = this.connectionSource.getConnection();
			if (checking) {
				// With checking on, a null connection returns 0 without querying; a closed
				// connection also returns 0.
				if (connection == null) {
					return rows;
				}
				connection = this.connectionSource.getConnection();
			}
			if (connection.isClosed()) {
				return rows;
			}
			if (checking) {
				if (this.countStatement == null) {
					// Counts scenario-0 rows of every portfolio id carrying the name, with no
					// account filter. A count of 0 is a valid result.
					this.countStatement = this.connectionSource.getConnection().prepareStatement(
							new StringBuilder().
									append("SELECT COUNT(CONID) FROM ")
									.append(riskTable.toUpperCase())
									.append(" WHERE SCENARIOID = 0 AND ")
									.append("pfId IN (SELECT id FROM Portfolio")
									.append(" WHERE PORTFOLIO = ?)")
									.toString());
				}
				this.countStatement.setString(1, portfolio);
			}
			rs = this.countStatement.executeQuery();
			if (checking && rs.next()) {
				rows = rs.getInt(1); // return count -- can be 0
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return rows;
	}

	/**
	 * Returns list of expiry dates of the positions in the portfolio.
	 *
	 * @param portfolio the portfolio
	 * @param account the account, or null or empty for all accounts
	 * @param underlying the underlying, or null for all underlyings
	 * @param spot whether a null expiry is listed as the spot month
	 * @return the expiries
	 */
	public List<String> getExpiries(String portfolio, String account, Underlying underlying, boolean spot) {
		List<String> expiries = new ArrayList<String>();

		boolean skip = RiskDatabase.isSkipChecks();

		// The SQL is rebuilt and prepared on every call, because its shape depends on whether an
		// underlying and an account are given; finally closes the statement.
		StringBuilder qbuf = new StringBuilder();
		qbuf.append("SELECT DISTINCT D.EXPIRY FROM ");
		qbuf.append("PUBLIC.").append(this.riskTable.toUpperCase()).append(" F ");
		qbuf.append("JOIN PUBLIC.").append(this.contractTable.toUpperCase()).append(" D ON F.CONID = D.CONID ");
		qbuf.append("WHERE ");
		if (!skip) {
			if (underlying != null && !underlying.isAll()) {
				// The underlying's conid goes into the SQL text as an integer literal instead of a
				// bound parameter.
				qbuf.append("F.UNDERID = ").append(Integer.toString(underlying.getContract().getConid())).append(" AND ");
			}
			qbuf.append(" F.PFID IN (SELECT ID FROM ").append("Portfolio").append(" WHERE ");
		}

		boolean byAccount = false;
		if (!skip) {
			// An empty account is treated like null, giving no account condition. A given account
			// is matched exactly, not with LIKE.
			if (account != null && account.length() > 0) {
				qbuf.append("ACCOUNT = ? AND ");
				byAccount = true;
			}

			qbuf.append(" PORTFOLIO = ?) ORDER BY D.EXPIRY");
		}
		String sql = qbuf.toString();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.connectionSource.getConnection().prepareStatement(sql);
			if (!skip) {
				// Parameters follow text order; e.g. with an account, account is 1 and portfolio
				// 2, and without one, portfolio is 1.
				int param = 0;
				if (byAccount) {
					stmt.setString(++param, account);
				}
				stmt.setString(++param, portfolio);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				String expiry = rs.getString(1);
				if (skip) {
					break;
				}
				// Null expiries are dropped unless spot is set, in which case they are listed as
				// RiskNavConstants.spotCaption. DISTINCT leaves at most one null row, so the
				// caption appears at most once.
				if (expiry != null) {
					expiries.add(expiry);
				} else if (spot) {
					// a null expiry is listed as the spot month
					expiries.add(RiskNavConstants.spotCaption);
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return expiries;
	}

	/**
	 * Returns a map of expiry date to the contracts of the underlying with that expiry
	 * held in the portfolio, ordered by expiry and strike.
	 */

	public Map<String,List<Underlying>> getOptionChain(ContractID id, String portfolio) {
		// The TreeMap keeps expiry keys in string order, so the empty key used for a null expiry
		// sorts first.
		Map<String,List<Underlying>> optionchain = new TreeMap<String,List<Underlying>>();

		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.expiryStatement == null) {
					StringBuilder sbuf = new StringBuilder(160);
					// Selects contracts whose underlying id is the given conid and that the
					// portfolio holds, ordered by expiry and strike so each list fills in strike
					// order.
					sbuf.append("SELECT DISTINCT D.EXPIRY, D.CONID, D.DESCRIPTION, D.STRIKE ");
					sbuf.append("FROM ").append(this.riskTable).append(" F ");
					sbuf.append("JOIN ").append(this.contractTable).append(" D ON (F.CONID = D.CONID) ");
					sbuf.append("WHERE D.UNDERID = ? AND F.pfId IN (SELECT id FROM Portfolio");
					sbuf.append(" WHERE PORTFOLIO = ?) ");
					sbuf.append("ORDER BY D.EXPIRY, D.STRIKE");
					String sql = sbuf.toString();

					this.expiryStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.expiryStatement.setInt(1, id.getConid());
				this.expiryStatement.setString(2, portfolio);
			}
			rs = this.expiryStatement.executeQuery();
			while (rs.next()) {
				// Built from conid and description; the strike column is used only for ordering.
				Underlying pup = new Underlying(new ContractID(rs.getInt(2)), rs.getString(3));

				String expiry = rs.getString(1);
				if (!checking) {
					break;
				}

				// if expiry date is null use empty string as its label
				expiry = expiry == null ? "" : expiry;

				// Contracts sharing an expiry are grouped under one key, in the order the rows
				// arrive.
				List<Underlying> underlyings = optionchain.get(expiry);
				if (underlyings == null) {
					underlyings = new ArrayList<Underlying>();
					optionchain.put(expiry, underlyings);
				}
				underlyings.add(pup);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return optionchain;
	}

	public Double getTotalValue(String portfolio, PortfolioTotalValueType type) {
		return loadTotalValue(portfolio, type, true);
	}

	/**
	 * canRetry limits the self-call after a failed execute to a single retry.
	 */
	private Double loadTotalValue(String portfolio, PortfolioTotalValueType type, boolean canRetry) {
		boolean checking = RiskDatabase.isChecking();

		Double value = Double.NaN; // NaN means value not loaded

		// The cache is checked first. A missing entry is built from the type, and an unsupported
		// type leaves ps null, so NaN is returned.
		PreparedStatement ps = this.grossValueStatements.get(type);

		if (checking && ps == null) {
			String sql = null;
			try {
				if (type == PortfolioTotalValueType.GROSS_VALUE ||
						type == PortfolioTotalValueType.NET_VALUE ||
						type == PortfolioTotalValueType.NET_VALUE_WITH_AWAY) {
					StringBuilder sb = new StringBuilder();
					// Gross sums absolute amounts and net keeps signs; e.g. converted amounts +100
					// and -30 give 130 gross and 70 net. Rows with ISLIKEFUT = '1' use PNLDAY
					// instead of VALUE, and CASH contracts are excluded.
					sb.append("SELECT SUM(").append(type == PortfolioTotalValueType.GROSS_VALUE ? "ABS(" : "(");
					sb.append("CASEWHEN(R.ISLIKEFUT = '1',R.PNLDAY,R.VALUE)");
					sb.append(") * R.CONVERSION) ");
					sb.append("FROM view_pfrisk R ");
					sb.append("JOIN VIEW_PFCONTRACT C ON (R.CONID = C.CONID) ");
					sb.append("WHERE ");
					sb.append("C.ASSETTYPE <> 'CASH' AND ");
					sb.append("R.PFID IN (SELECT id FROM ").append("Portfolio").append(" WHERE PORTFOLIO = ?) ");
					sql = sb.toString();
				} else if (type == PortfolioTotalValueType.REALIZED_PNL_MTD ||
						type == PortfolioTotalValueType.REALIZED_PNL_YTD) {
					// The column is r.pnlmtdbase or r.pnlytdbase. Each row adds that figure to
					// realized PnL times conversion, with nulls read as 0.
					String colPnl = "r.pnl" + (type == PortfolioTotalValueType.REALIZED_PNL_MTD ? "mtd" : "ytd") + "base";

					StringBuilder sb = new StringBuilder();
					sql = sb.append("SELECT SUM(")
							.append("NVL(").append(colPnl).append(", 0) + ")
							.append("NVL(r.pnlrealized, 0) * NVL(r.conversion, 0)")
							.append(") ")
							.append("FROM ").append("view_pfrisk").append(" R ")
							.append("WHERE r.pfid IN ")
							.append("(SELECT id FROM ").append("Portfolio")
							.append(" WHERE portfolio = ?) ")
							.toString();
				} else if (type == PortfolioTotalValueType.MTM_PNL_MTD ||
						type == PortfolioTotalValueType.MTM_PNL_YTD) {
					// The column is r.mtmmtdbase or r.mtmytdbase. Each row adds that figure to day
					// PnL times conversion, with nulls read as 0.
					String colMtm = "r.mtm" + (type == PortfolioTotalValueType.MTM_PNL_MTD ? "mtd" : "ytd") + "base";

					StringBuilder sb = new StringBuilder();
					sql = sb.append("SELECT SUM(")
							.append("NVL(").append(colMtm).append(", 0) + ")
							.append("NVL(r.pnlDay, 0) * NVL(r.conversion, 0)")
							.append(") ")
							.append("FROM ").append("view_pfrisk").append(" R ")
							.append("WHERE r.pfid IN ")
							.append("(SELECT id FROM ").append("Portfolio")
							.append(" WHERE portfolio = ?) ")
							.toString();
				} else if (type == PortfolioTotalValueType.UNREALIZED_PNL_MTD ||
						type == PortfolioTotalValueType.UNREALIZED_PNL_YTD) {
					// Each row contributes (mtm - pnl) + (pnlDay - pnlrealized) * conversion. E.g.
					// mtm 500, pnl 200, pnlDay 30, realized 10 and conversion 1 give 320.
					String colSuffix = type == PortfolioTotalValueType.UNREALIZED_PNL_MTD ? "mtd" : "ytd";
					String colMtm = "r.mtm" + colSuffix + "base";
					String colPnl = "r.pnl" + colSuffix + "base";

					// unrealized is the mtm total less the realized total
					StringBuilder sb = new StringBuilder();
					sql = sb.append("SELECT SUM(")
							.append("NVL(").append(colMtm).append(", 0) - ")
							.append("NVL(").append(colPnl).append(", 0) + ")
							.append("NVL(r.pnlDay, 0) * NVL(r.conversion, 0) - ")
							.append("NVL(r.pnlrealized, 0) * NVL(r.conversion, 0)")
							.append(") ")
							.append("FROM ").append("view_pfrisk").append(" R ")
							.append("WHERE r.pfid IN ")
							.append("(SELECT id FROM ").append("Portfolio")
							.append(" WHERE portfolio = ?) ")
							.toString();
				} else {
					LogWriter.Warn(this, "unsupported type", type);
				}

				if (sql != null) {
					ps = this.connectionSource.getConnection().prepareStatement(sql);
					this.grossValueStatements.put(type, ps);
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			}
		}
		if (ps != null) {
			ResultSet rs = null;
			try {
				// Every query variant here has a single placeholder, the portfolio.
				ps.setString(1, portfolio);
				rs = ps.executeQuery();
				if (checking && rs.next()) {
					value = rs.getDouble(1);
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);

				// The failed statement is removed and closed, so the retry prepares a new one on
				// the current connection.
				PreparedStatement dropped = this.grossValueStatements.remove(type);
				DbUtils.close(dropped);

				if (checking && canRetry) {
					// retry to allow new statement to be created
					value = loadTotalValue(portfolio, type, false);
				}
			} finally {
				DbUtils.close(rs);
			}
		}
		return value;
	}

	public Double getContractTotalValue(String portfolio, Underlying underlying, PortfolioTotalValueType type) {
		return loadContractTotalValue(portfolio, underlying, type, true);
	}

	private Double loadContractTotalValue(String portfolio, Underlying underlying, PortfolioTotalValueType type, boolean canRetry) {
		boolean skip = RiskDatabase.isSkipChecks();
		// With checks on, a null underlying falls back to the whole-portfolio total.
		if (!skip && underlying == null) {
			return getTotalValue(portfolio, type);
		}

		// use the portfolio total when the whole portfolio is asked for
		boolean all = underlying.isAll();
		// The portfolio total is also used for the all-underlying, for an underlying that includes
		// its children, and for types in PortfolioTotalValueType.ALWAYS_ALL_LEVEL.
		if (!skip) {
			if (!all) {
				all = underlying.isChildrenIncluded();
			}
			if (!all) {
				all = PortfolioTotalValueType.ALWAYS_ALL_LEVEL.contains(type);
			}
		}
		if (all) {
			return getTotalValue(portfolio, type);
		}

		Double value = Double.NaN; // NaN means value not loaded

		PreparedStatement ps2 = netValueStatements.get(type);
		if (!skip && ps2 == null) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT SUM(").append(type == PortfolioTotalValueType.GROSS_VALUE ? "ABS(" : "(");
				// Per-underlying gross or net value. A Forex row that is its own underlying
				// contributes NULL, which SUM ignores. Only GROSS_VALUE changes the SQL text;
				// every other type gets the signed form.
				sb.append("CASEWHEN(R.ISLIKEFUT = '1', R.PNLDAY, CASEWHEN(R.TYPE = 'Forex' AND R.UNDERID IS NOT NULL AND R.CONID = R.UNDERID, NULL, R.VALUE))");
				sb.append(") * R.CONVERSION) ");
				sb.append("FROM view_pfrisk R ");
				sb.append("WHERE R.UNDERID = ? AND R.PFID IN (SELECT id FROM ").append("Portfolio").append(" WHERE PORTFOLIO = ?) ");
				String sql = sb.toString();

				ps2 = this.connectionSource.getConnection().prepareStatement(sql);
				netValueStatements.put(type, ps2);
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			}
		}

		if (ps2 != null) {
			ResultSet rs = null;
			try {
				// Parameters are the underlying conid first, then the portfolio.
				ps2.setInt(1, underlying.getContract().getConid());
				ps2.setString(2, portfolio);
				rs = ps2.executeQuery();
				if (!skip && rs.next()) {
					value = rs.getDouble(1);
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);

				// The statement for this type is removed and closed before the single retry.
				PreparedStatement dropped = netValueStatements.remove(type);
				DbUtils.close(dropped);

				if (!skip && canRetry) {
					// retry only once to allow new statement to be created
					value = loadContractTotalValue(portfolio, underlying, type, false);
				}
			} finally {
				DbUtils.close(rs);
			}
		}
		return value;
	}

	public boolean hasSelectedPositions(String portfolio) {
		return loadHasSelectedPositions(portfolio, true);
	}

	private boolean loadHasSelectedPositions(String portfolio, boolean canRetry) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		boolean hasSelectedRow = false;

		ResultSet rs = null;
		try {
			if (!skipChecks) {
				if (this.hasRowsStatement == null) {
					StringBuilder sbuf = new StringBuilder(128);
					// Looks for any risk-table row with SELECTED > 0; LIMIT 1 stops at the first
					// match, and rs.next() reports whether one exists.
					sbuf.append("SELECT CONID FROM ").append(riskTable).append(" WHERE SELECTED > 0 ");
					sbuf.append("AND pfId IN (SELECT id FROM Portfolio");
					sbuf.append(" WHERE portfolio = ?)  ");
					sbuf.append("LIMIT 1");

					this.hasRowsStatement = this.connectionSource.getConnection().prepareStatement(sbuf.toString());
				}
				this.hasRowsStatement.setString(1, portfolio);
			}
			rs = this.hasRowsStatement.executeQuery();
			hasSelectedRow = rs.next();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			// Clearing the field makes the retry prepare a new statement.
			this.hasRowsStatement = null;
			if (!skipChecks && canRetry) {
				hasSelectedRow = loadHasSelectedPositions(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}
		return hasSelectedRow;
	}


	public boolean hasSelectedRow(String portfolio) {
		// Same test against view_pfrisk but with no retry: an error gives false and keeps the
		// cached statement.
		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.hasSelectedStatement == null) {
					this.hasSelectedStatement = this.connectionSource.getConnection()
							.prepareStatement("SELECT CONID FROM view_pfrisk WHERE SELECTED > 0 AND pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?)  LIMIT 1");
				}
				this.hasSelectedStatement.setString(1, portfolio);
			}
			rs = this.hasSelectedStatement.executeQuery();
			// Returning inside try still runs finally, which closes rs.
			return rs.next();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			return false;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Returns a position list of the selected conids with size for the portfolio specified.
	 */
	public List<Pos> getSelectedPositions(String portfolio) {
		List<Pos> list = new ArrayList<Pos>();

		boolean checking = RiskDatabase.isChecking();

		ResultSet rs = null;
		try {
			if (checking) {
				if (this.selectedPositionsStatement == null) {
					// Each selected risk-table row becomes a Pos of conid and size, in the order
					// the database returns them.
					this.selectedPositionsStatement = this.connectionSource.getConnection().prepareStatement(
							new StringBuilder().
									append("SELECT CONID,SIZE FROM ").append(riskTable).
									append(" WHERE SELECTED > 0 ").
									append("AND pfId IN (SELECT id FROM ").append("Portfolio").
									append(" WHERE portfolio = ?)")
									.toString());
				}
				this.selectedPositionsStatement.setString(1, portfolio);
			}
			rs = this.selectedPositionsStatement.executeQuery();
			while (rs.next()) {
				Pos record = new Pos(new ContractID(rs.getInt(1)), rs.getDouble(2));
				list.add(record);
				if (!checking) {
					break;
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return list;
	}

	public List<Pos> getPositions(String portfolio) {
		return loadPositions(portfolio, true);
	}

	/**
	 * Same selection as getSelectedPositions, but from view_pfrisk and with one retry after a
	 * failure.
	 */
	private List<Pos> loadPositions(String portfolio, boolean canRetry) {
		boolean skipChecks = RiskDatabase.isSkipChecks();

		List<Pos> list = new ArrayList<Pos>();
		ResultSet rs = null;
		try {
			if (!skipChecks) {
				if (this.positionListStatement == null) {
					this.positionListStatement = this.connectionSource.getConnection().prepareStatement(
							"SELECT CONID,SIZE FROM view_pfrisk WHERE SELECTED > 0 AND pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?)");
				}
				this.positionListStatement.setString(1, portfolio);
			}
			rs = this.positionListStatement.executeQuery();
			while (rs.next()) {
				Pos record = new Pos(new ContractID(rs.getInt(1)), rs.getDouble(2));
				list.add(record);
				if (skipChecks) {
					break;
				}
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			// Clearing the field makes the retry prepare a new statement; the rows read before the
			// failure are replaced by the retry's list.
			this.positionListStatement = null;
			if (!skipChecks && canRetry) {
				list = loadPositions(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}
		return list;
	}

	/**
	 * Position count and daily PnL totals of the portfolio.
	 */
	public PortfolioPnlSummary getPortfolioTotals(String portfolio) {
		return loadPortfolioTotals(portfolio, true);
	}

	private PortfolioPnlSummary loadPortfolioTotals(String portfolio, boolean canRetry) {
		// Stays null if both attempts fail.
		PortfolioPnlSummary record = null;

		boolean skipChecks = RiskDatabase.isSkipChecks();

		ResultSet rs = null;
		try {
			if (!skipChecks) {
				if (this.portfolioTotalsStatement == null) {
					StringBuilder sbuf = new StringBuilder(164);
					// One aggregate row: contract count, summed day PnL times conversion, and the
					// MAX of PNLDAYISNAN, so a single flagged row marks the whole total.
					// PortfolioPnlSummary.fromResultSet reads this row.
					sbuf.append("SELECT COUNT(CONID), ");
					sbuf.append("SUM(CONVERSION *  PNLDAY), ");
					sbuf.append("MAX(PNLDAYISNAN) ");
					sbuf.append("FROM ").append("view_pfrisk").append(" WHERE pfId IN ");
					sbuf.append("(SELECT id FROM ").append("Portfolio");
					sbuf.append(" WHERE portfolio = ?");
					sbuf.append(")");
					this.portfolioTotalsStatement = this.connectionSource.getConnection().prepareStatement(sbuf.toString());
				}
				this.portfolioTotalsStatement.setString(1, portfolio);
			}
			rs = this.portfolioTotalsStatement.executeQuery();
			record = PortfolioPnlSummary.fromResultSet(rs);
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			this.portfolioTotalsStatement = null;
			if (!skipChecks && canRetry) {
				record = loadPortfolioTotals(portfolio, false);
			}
		} finally {
			DbUtils.close(rs);
		}
		return record;
	}


	/**
	 * Exposure summary row of the portfolio, or null when the feature is off.
	 */

	public PortfolioExposureSummary getPortfolioRisk(String portfolio) {
		return loadPortfolioRisk(portfolio, true);
	}

	private PortfolioExposureSummary loadPortfolioRisk(String portfolio, boolean canRetry) {
		PortfolioExposureSummary record = null;

		boolean skipChecks = RiskDatabase.isSkipChecks();

		// With the feature flag off, no query runs and null is returned.
		if (FeatureFlags.isEnabled()) {
			ResultSet rs = null;

			try {
				if (!skipChecks) {
					if (this.riskRowStatement == null) {
						// The SQL text comes from PortfolioExposureSummary for this risk table,
						// and the portfolio is bound as its first parameter.
						this.riskRowStatement = this.connectionSource.getConnection().prepareStatement(PortfolioExposureSummary.exposureSummarySql(this.riskTable));
					}
					this.riskRowStatement.setString(1, portfolio);
				}
				rs = this.riskRowStatement.executeQuery();
				record = PortfolioExposureSummary.fromResultSet(rs);
			} catch (SQLException e) {
				LogWriter.Error(this, e);
				this.riskRowStatement = null;
				if (!skipChecks && canRetry) {
					record = loadPortfolioRisk(portfolio, false);
				}
			} finally {
				DbUtils.close(rs);
			}
		}
		return record;
	}

	public Set<AssetType> getAssetTypes(String portfolio) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		Set<AssetType> assetTypes = new HashSet<AssetType>();
		ResultSet rs = null;
		try {
			if (!skipChecks) {
				if (this.assetTypesStatement == null) {
					// Distinct asset types of the contracts held in the portfolio, joining the two
					// views on conid.
					String sql = new StringBuilder().
							append("select distinct pfc.ASSETTYPE ").
							append("from view_pfrisk pfr, view_pfcontract pfc ").
							append("where pfr.pfId IN ").
							append("(SELECT id FROM ").append("Portfolio").append(" WHERE portfolio = ?) ").
							append("and pfr.conid = pfc.conid").toString();
					this.assetTypesStatement = this.connectionSource.getConnection().prepareStatement(sql);
				}
				this.assetTypesStatement.setString(1, portfolio);
			}
			rs = this.assetTypesStatement.executeQuery();
			while (rs.next()) {
				String at = rs.getString(1);
				if (skipChecks) {
					break;
				}
				// RealCash rows are not reported as an asset type
				if ("RealCash".equals(at)) {
					continue;
				}
				// Other names go through AssetType.valueOf, and the set keeps each type once.
				assetTypes.add(AssetType.valueOf(at));
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.close(rs);
		}
		return assetTypes;

	}


	// SQL utility

	private static String join(String delim, String... tokens) {
		// With checks on, null or no tokens give an empty string. One token is returned unchanged,
		// and more are joined with delim between them.
		boolean skip = RiskDatabase.isSkipChecks();
		if (!skip) {
			if (tokens == null) {
				return "";
			}
			if (tokens.length == 0) {
				return "";
			}
		}
		if (tokens.length == 1) {
			return tokens[0];
		}

		StringBuilder sbuf = new StringBuilder(tokens[0]);
		for (int i = 1; i < tokens.length; ++i) {
			sbuf.append(delim).append(tokens[i]);
			if (skip) {
				break;
			}
		}
		return sbuf.toString();
	}

	private static String joinRepeated(String expr, int numRepeats) {
		// Fills an array with numRepeats copies of expr and joins them; e.g. "a, b" repeated 3
		// times gives "a, b, a, b, a, b". Zero repeats give an empty string when checks are on.
		String[] exprs = new String[numRepeats];
		Arrays.fill(exprs, expr);
		return join(", ", exprs);
	}
}
