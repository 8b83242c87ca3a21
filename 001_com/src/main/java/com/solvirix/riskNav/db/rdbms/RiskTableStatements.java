/*
 * Stores and updates per-position risk rows in one database table by preparing JDBC statements on
 * first use and keeping them in fields for reuse. createTable builds the table with its unique
 * keys, indexes, triggers and seed rows. savePosition, insertPosition and updateSize write whole
 * rows, while addPriceBatch queues price updates that flushBatch sends as one batch. Rows are
 * found by scenario, contract id, combo key and a portfolio id, which comes from a Portfolio
 * subquery, from AccountIdResolver or from the contract source. In most methods the RiskDatabase
 * checking and skip-checks flags decide whether a statement is re-prepared, reused or only partly
 * rebound. No public method throws SQLException; failures are logged through LogWriter.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riskenv.Directory;

import riskfeed.api.RiskMeasureValue;

/**
 * Common prepared statements operating on a risk table.
 */
public class RiskTableStatements {
	/**
	 * Risk table names of five regular table sets, read once from RDBMS.RegularTableNames when the
	 * class is initialized.
	 */
	public static final String forexRiskTable = RDBMS.RegularTableNames.Forex.getRiskTable();
	public static final String commodityRiskTable = RDBMS.RegularTableNames.Commodity.getRiskTable();
	public static final String moneyMarketRiskTable = RDBMS.RegularTableNames.MoneyMarket.getRiskTable();
	public static final String structuredProductsRiskTable = RDBMS.RegularTableNames.StructuredProducts.getRiskTable();
	public static final String volatilityProductsRiskTable = RDBMS.RegularTableNames.VolatilityProducts.getRiskTable();

	/**
	 * Supplies the connection that prepares every statement here, and the contract source used to
	 * resolve portfolio ids and to refresh after deletes.
	 */
	protected ConnectionProvider db = null;
	/**
	 * Concatenated into each SQL string, so an instance and its cached statements serve a single
	 * table.
	 */
	protected final String tableName;
	// update var holder statement
	private PreparedStatement updateVarHolderStatement = null;
	// update pnl statement
	private PreparedStatement updatePnlStatement = null;
	// update pnl mtd statement
	private PreparedStatement updatePnlMtdStatement = null;
	// insert new position statement
	private PreparedStatement insertPositionStatement = null;
	// update position size statement
	private PreparedStatement updateSizeStatement = null;
	// batched price update statement
	private PreparedStatement updatePriceStatement = null;
	// counter of rows added to batch statement
	private int counter = 0;
	// update conversion for a portfolio statement
	private PreparedStatement updateConversionStatement = null;
	// reset conversion for a currency statement
	private PreparedStatement updateCurrencyConversionStatement = null;
	// update closed position statement
	private PreparedStatement updateClosedPositionStatement = null;
	// delete contract statement
	private PreparedStatement deleteContractStatement = null;
	// delete portfolio statement
	private PreparedStatement deletePortfolioStatement = null;
	// delete combo positions of a portfolio
	private PreparedStatement deletePortfolioComboStatement = null;
	// insert position with size and conversion statement
	private PreparedStatement insertPositionBatchStatement = null;
	// delete by contract and portfolio id statement
	private PreparedStatement deleteByContractStatement = null;
	// update selected statement
	private PreparedStatement updateSelectedStatement = null;
	// mark NaN statement
	private PreparedStatement markNaNStatement = null;
	// clear NaN statement
	private PreparedStatement clearNaNStatement = null;
	// select contracts for portfolio statement
	private PreparedStatement selectContractsStatement = null;
	// update beta statement
	private PreparedStatement updateBetaStatement = null;
	// update beta by portfolio statement
	private PreparedStatement updateBetaByPortfolioStatement = null;
	// update total conv. delta statement
	private PreparedStatement updateTotalConvDeltaStatement = null;
	// select current risk measures statement
	private PreparedStatement selectRiskMeasuresStatement = null;
	// update conversions statement
	private PreparedStatement updateConversionsBatchStatement = null;
	// update vega statement
	private PreparedStatement updateVegaStatement = null;
	// insert placeholder row statement
	private PreparedStatement insertPlaceholderStatement = null;
	// delete all positions statement
	private PreparedStatement deleteAllStatement = null;

	/**
	 * Hook for extra column definitions. The returned text passes through
	 * DbUtils.extraColumnsClause and lands after comboOrder in CREATE TABLE. The columns it
	 * defines are the ones insertExtraColumns and updateExtraColumns must supply placeholders for.
	 */
	protected String createExtraColumns() {
		return "";
	}

	/**
	 * Hook for extra placeholders appended to the positional VALUES list in savePosition. Because
	 * that insert names no columns, their count has to equal the extra columns from
	 * createExtraColumns.
	 */
	protected String insertExtraColumns() {
		return "";
	}

	/**
	 * Hook for extra SET assignments placed, through DbUtils.extraColumnsClause, just before the
	 * WHERE clause of the statements built in addPriceBatch, updateSize and updateClosedPosition.
	 */
	protected String updateExtraColumns() {
		return "";
	}

	/**
	 * Binds the placeholders added by the extra-column hooks for a position, starting at index k,
	 * and returns the next free index; callers bind their WHERE parameters from that index. Here k
	 * comes back unchanged, while an override binding two values from k = 60 would return 62.
	 */
	protected int bindPositionExtras(PreparedStatement ps, ContractEntry pr, int k) throws SQLException {
		return k;
	}

	/**
	 * Same contract as bindPositionExtras, for the summary entry written by updateClosedPosition:
	 * bind from k, return the next free index.
	 */
	protected int bindSummaryExtras(PreparedStatement ps, BasicRiskEntry er, int k) throws SQLException {
		return k;
	}

	/**
	 * Only stores the provider and the table; no statement is prepared until a method first needs
	 * it.
	 */
	protected RiskTableStatements(ConnectionProvider db, String tableName) {
		this.db = db;
		this.tableName = tableName;
	}

	/**
	 * Drops and rebuilds the table with its indexes, triggers and, unless checks are skipped, seed
	 * rows. The cached flag only counts when checks are not skipped: it then puts CACHED into
	 * CREATE TABLE, whereas skipped checks leave that word out regardless.
	 */
	public void createTable(boolean cached) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		// The int hash is widened to long before it is multiplied by the clock. The result is
		// appended to every index name, so index names change with the instance and the time of
		// the build.
		long suffix = Math.abs(this.hashCode() * System.currentTimeMillis());
		// 13 is only the initial capacity. The list grows to 15 statements, or to 16 or 18 when
		// seed rows are added.
		List<String> statements = new ArrayList<>(13);
		// Column order is load-bearing: savePosition inserts by position with no column list, so
		// adding, removing or reordering a column here needs the same change in its bindings. fid,
		// longShort and comboConid are filled by the identity and by the triggers below, not by
		// callers.
		statements.add("CREATE " + (skipChecks ? "" : cached ? "CACHED" : "") + " TABLE " + tableName + " (" +
								"fid IDENTITY not null, "+
								"longShort VARCHAR(1) not null, " +
								"comboConid VARCHAR(301) not null, " +
								"conId INTEGER not null, combo VARCHAR(255), size DOUBLE, isComboLeg CHAR(1), "+
								"price DOUBLE, modelPrice DOUBLE, frozenPrice CHAR, " +
								"closePrice DOUBLE, currency VARCHAR(45), underPrice DOUBLE, primaryUnderPrice DOUBLE, refPriceRatio DOUBLE, "+
								"value DOUBLE, valueIsNaN CHAR(1) default null, "+
								"avgCost DOUBLE, avgCostIsNaN CHAR(1), "+
								"investmentValue DOUBLE, investmentValueIsNaN CHAR(1) default null, "+
								"pNl DOUBLE, pNlIsNaN CHAR(1) default null, "+
								"pnlDay DOUBLE, pnlDayIsNaN CHAR(1) default null, "+
								"pnlRealized DOUBLE, pnlRealizedIsNaN CHAR(1) default null, "+
								"pnlMtd DOUBLE, pnlMtdBase DOUBLE, pnlYtd DOUBLE, pnlYtdBase DOUBLE, mtmMtd DOUBLE, mtmMtdBase DOUBLE, mtmYtd DOUBLE, mtmYtdBase DOUBLE, "+
								"betapercontract DOUBLE, betapercontractIsNaN CHAR(1) default null, "+
								"adjustedbeta DOUBLE, adjustedbetaisnan CHAR(1) default null, "+
								"delta DOUBLE, deltaIsNaN CHAR(1) default null, "+
								"exposure DOUBLE, exposureIsNaN CHAR(1) default null, "+
								"totalConvDeltaDollarsForBeta DOUBLE, totalConvDeltaDollarsForBetaIsNaN CHAR(1) default null, "+
								"totalConvDeltaForAvgBeta DOUBLE, totalConvDeltaForAvgBetaIsNaN CHAR(1) default null, "+
								"gamma DOUBLE, gammaIsNaN CHAR(1) default null, "+
								"vega DOUBLE, vegaIsNaN CHAR(1) default null, "+
								"theta DOUBLE, thetaIsNaN CHAR(1) default null, "+
								" varHolder DOUBLE, " +
								"underId INTEGER not null, scenarioId INTEGER not null, " +
								"implVolatility DOUBLE, "+
								"conversion DOUBLE, conversionIsNaN CHAR(1) default null, "+
								"deltaPc DOUBLE, deltaSpm DOUBLE, "+
								"gammaPc DOUBLE, gammaSpm DOUBLE, "+
								"vegaSpm DOUBLE, "+
								"futDelta DOUBLE, futDeltaIsNaN CHAR(1) default null, "+
								"histVol DOUBLE, dynHistVol DOUBLE, closeHistVol DOUBLE, optImplVolatility DOUBLE, closeOptImplVolatility DOUBLE, closeImplVolatility DOUBLE, levRetFact DOUBLE, "+
								"pfId INTEGER not null, primId INTEGER, "+
								"fxPrimBeta DOUBLE, "+
								"futUnderId INTEGER, "+
								"isLikeFut CHAR(1) default null, " +
								"transformedVolProd BOOLEAN default FALSE, " +
								"selected DOUBLE, "+
								"comboOrder BIGINT default null " +
								DbUtils.extraColumnsClause(createExtraColumns()) +
								")");
		// Two unique keys guard against duplicate positions. SQL unique indexes treat nulls as
		// distinct, so (conId, combo, pfId, scenarioId) alone would accept two rows whose combo is
		// null; the comboConid key closes that gap. savePosition relies on these violations to
		// fall back to updateSize.
		statements.add("CREATE UNIQUE INDEX complexKey" + suffix + " ON " + tableName + "(conId, combo, pfId, scenarioId)");
		statements.add("CREATE UNIQUE INDEX complexComboKey" + suffix + " ON " + tableName + "(comboConid, pfId, scenarioId)");
		statements.add("CREATE INDEX riskScenario" + suffix + " ON " + tableName + "(scenarioId)");
		statements.add("CREATE INDEX riskConId" + suffix + " ON " + tableName + "(conId)");
		statements.add("CREATE INDEX riskPortfolio" + suffix + " ON " + tableName + "(pfId)");
		statements.add("CREATE INDEX riskConIdPortfolio" + suffix + " ON " + tableName + "(conId, pfId)");
		statements.add("CREATE INDEX riskUnderId" + suffix + " ON " + tableName + "(underId)");
		statements.add("CREATE INDEX riskFutUnderId" + suffix + " ON " + tableName + "(futUnderId)");
		statements.add("CREATE INDEX riskUnderIdPortfolio" + suffix + " ON " + tableName + "(underId, pfId)");
		statements.add("CREATE INDEX riskPrimIdPortfolio" + suffix + " ON " + tableName + "(primId, pfId)");
		statements.add("CREATE INDEX riskTransFormedVolProd" + suffix + " ON " + tableName + "(transformedVolProd)");
		// longShort is derived by the database function LS from size on every insert and on every
		// update of size, so no statement here sets it directly.
		statements.add("CREATE TRIGGER trigInsLS_" + tableName + " BEFORE INSERT ON " + tableName + " REFERENCING NEW ROW AS N FOR EACH ROW" +
								" BEGIN ATOMIC SET N.longShort = LS(N.size); END");
		statements.add("CREATE TRIGGER trigUpLS_" + tableName + " BEFORE UPDATE OF SIZE ON " + tableName + " REFERENCING NEW ROW AS N FOR EACH ROW" +
								" BEGIN ATOMIC SET N.longShort = LS(N.size); END");
		// comboConid is the conid as text, then '@', then the combo, with a null combo
		// contributing nothing. For example, conid 123 with no combo gives '123@', and with combo
		// 'X' gives '123@X'.
		statements.add("CREATE TRIGGER trigInsComboConid_" + tableName + " BEFORE INSERT ON " + tableName + " REFERENCING NEW ROW AS N FOR EACH ROW" +
								" BEGIN ATOMIC SET N.comboConid = (CONVERT(N.conid, VARCHAR(45)) + '@' + casewhen(N.combo IS NULL, '', N.combo)); END");
		// Seed rows have every id at 0, and multi-cleared accounts also get rows for pfIds 1 and
		// 2. markNaNValues, clearNaNValues and selectContractIds filter on conid > 0 and so skip
		// these rows; deleteAll removes them.
		if (!skipChecks) {
			statements.add("INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID,PRIMID) VALUES (0,0,0,0,0)");
			if (Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().isMultiClearedAccount()) {
				statements.add("INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID,PRIMID) VALUES (0,0,0,1,0)");
				statements.add("INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID,PRIMID) VALUES (0,0,0,2,0)");
			}
		}
		DbUtils.recreateTable(this, db, tableName, "DROP TABLE IF EXISTS " + tableName,
								statements.toArray(new String[statements.size()]));

		if (skipChecks) {
			int[] array = new int[3];
			RiskNavConstants.setSharedIntArray(array);
		}
	}

	/**
	 * Inserts a marker row with conid 0 and scenario -1 for the portfolio id resolved under
	 * AccountKey.ALL. Scenario -1 keeps it out of the updates limited to scenarioId = 0, and conid
	 * 0 keeps it out of the conid > 0 operations.
	 */
	public void insertPlaceholder(String portfolioName) {
		boolean checking = RiskDatabase.isChecking();
		try {
			// The statement is prepared only while checking is on; with checking off, the call
			// depends on a statement prepared by an earlier call.
			if (checking) {
				if (insertPlaceholderStatement == null) {
					insertPlaceholderStatement = db.getConnection().prepareStatement("INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID) VALUES (0,0,-1,?)");
				}
			}
			insertPlaceholderStatement.setInt(1, AccountIdResolver.resolve(db, portfolioName, AccountKey.ALL));
			insertPlaceholderStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, portfolioName, e);
		}
	}

	/**
	 * Deletes only rows with a negative conId, the combo positions, from every portfolio id whose
	 * Portfolio row carries this name; all other rows stay.
	 */
	public void deletePortfolio(String portfolioName) {
		boolean checking = RiskDatabase.isChecking();
		try {
			if (checking && deletePortfolioComboStatement == null)
				deletePortfolioComboStatement = db.getConnection().prepareStatement("DELETE FROM " + tableName +
																					" WHERE conId < 0 AND pfId IN (SELECT id FROM " +
																					"Portfolio" +
																					" WHERE PORTFOLIO = ?)");
			// With checking off the name is not bound, so the statement runs with the portfolio
			// bound by the previous call.
			if (checking)
				this.deletePortfolioComboStatement.setString(1, portfolioName);
			deletePortfolioComboStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this,ex);
		}
	}

	/**
	 * Prepares the contract-and-account delete. With checking on it is prepared once and reused;
	 * with checking off it is prepared again on each call. A failure is logged and leaves the
	 * field as it was.
	 */
	private void prepareDeleteByContract() {
		boolean checking = RiskDatabase.isChecking();
		try {
			if (checking && deleteByContractStatement != null)
				return;

			deleteByContractStatement = db.getConnection().prepareStatement("DELETE FROM " + tableName + " WHERE conId = ? AND pfId = ?");
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Deletes every row of the contract in the single portfolio id resolved for this name and
	 * account, across all scenarios and combo keys.
	 */
	public void deleteByContract(int conId, String portfolioName, AccountKey account) {
		try {
			prepareDeleteByContract();
			int k = AccountIdResolver.resolve(db, portfolioName, account);
			deleteByContractStatement.setInt(1, conId);
			deleteByContractStatement.setInt(2, k);
			deleteByContractStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Writes a scenario-0 row for a contract, first deleting that contract's rows in the same
	 * resolved portfolio id so the insert does not meet an existing unique key. Size is bound
	 * twice, to SIZE and to VALUE, so a new row's value equals its size until addPriceBatch or
	 * updateSize overwrites value.
	 */
	public void insertPosition(int conId, int under, int primId, String ccy, Double size, Double conversion,
														 Boolean conversionIsNaN, String portfolioName, AccountKey account) {
		boolean checking = RiskDatabase.isChecking();
		try {
			// Both statements are prepared only while checking is on; with checking off, the
			// method depends on statements prepared by earlier calls.
			if (checking) {
				if (insertPositionBatchStatement == null)
					insertPositionBatchStatement = db.getConnection().prepareStatement(
												 "INSERT INTO " + tableName + " (CONID,SIZE,VALUE,CONVERSION,CONVERSIONISNAN,UNDERID,CURRENCY,SCENARIOID,PFID,PRIMID) VALUES " +
												 "(?,?,?,?,?,?,?,0,?,?)");
				prepareDeleteByContract();
			}
			// Resolved once and used for both the delete and the insert, so both act on the same
			// portfolio id.
			int k = AccountIdResolver.resolve(db, portfolioName, account);
			deleteByContractAndPortfolio(conId, k);
			int pos = 1;
			insertPositionBatchStatement.setInt(	pos++, conId);
			DbUtils.bindDouble(insertPositionBatchStatement, pos++, size);
			DbUtils.bindDouble(insertPositionBatchStatement, pos++, size);
			DbUtils.bindDouble(insertPositionBatchStatement, pos++, conversion);
			DbUtils.bindBoolean(insertPositionBatchStatement, pos++, conversionIsNaN);
			insertPositionBatchStatement.setInt(	pos++, under);
			insertPositionBatchStatement.setString(pos++, ccy);
			insertPositionBatchStatement.setInt(	pos++, k);
			insertPositionBatchStatement.setInt(	pos++, primId);
			insertPositionBatchStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}
	/**
	 * Runs the shared delete set up by prepareDeleteByContract, which must have run first.
	 * Failures are logged only as warnings, so insertPosition still attempts its insert.
	 */
	private void deleteByContractAndPortfolio(int conId, int pfId) {
		try {
			int pos = 1;
			deleteByContractStatement.setInt(pos++, conId);
			deleteByContractStatement.setInt(pos++, pfId);
			deleteByContractStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Warn(this, ex);
		}
	}

	/**
	 * Sets varHolder on every scenario-0 row whose underId equals id, meaning all positions on
	 * that underlying, in portfolio rows matching name, account, clearing and model. savePosition
	 * starts varHolder at 0.0, and updateClosedPosition resets it to NULL.
	 */
	public void updateVarHolder(Double varHolder, int id, String portfolio, AccountKey account) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			// With checks skipped nothing is prepared and only the model, parameter 6, is rebound;
			// parameters 1 to 5 keep the values of the previous call.
			if (!skipChecks) {
				if (updateVarHolderStatement == null) {
					String sql = "UPDATE " + tableName + " SET varHolder = ? " + "WHERE underId = ? AND scenarioId = 0 AND pfId IN (SELECT id FROM "+ "Portfolio" +" WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
					updateVarHolderStatement = db.getConnection().prepareStatement(sql);
				}

				DbUtils.bindDouble(updateVarHolderStatement, 1, varHolder);
				updateVarHolderStatement.setInt(2, id);
				updateVarHolderStatement.setString(3, portfolio);
				updateVarHolderStatement.setString(4, Strings.notNull(account.getAccountId().account()));
				updateVarHolderStatement.setString(5, account.getClearing().name());
			}
			updateVarHolderStatement.setString(6, Strings.notNull(account.getModel().getName()));
			updateVarHolderStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Executes the pending batch of price updates.
	 */
	public void flushBatch() {
		// With checking on, nothing runs when no statement exists or when counter shows no queued
		// rows, and counter is reset to 0 before executeBatch, so a failing batch is logged with
		// counter already 0. With checking off the batch runs unconditionally and counter is left
		// as it is.
		boolean checking = RiskDatabase.isChecking();
		try {
			if (checking && updatePriceStatement == null)
				return;
			if (checking) {
				if (counter <= 0)
					return;
				counter = 0;
			}
			updatePriceStatement.executeBatch();
		} catch (SQLException ex) {
			LogWriter.Error(this,ex);
		}
	}

	/**
	 * Add price batch for a position.
	 */
	public void addPriceBatch(ContractEntry pr) {
		// Queues one row update; nothing reaches the table until flushBatch. With checking on the
		// statement is prepared once and rows accumulate on it. With checking off, a new statement
		// replaces the field on every call, so flushBatch only sees rows added since that latest
		// preparation.
		boolean checking = RiskDatabase.isChecking();
		try {
			if (!checking || updatePriceStatement == null) {
				updatePriceStatement = db.getConnection().prepareStatement(
								"UPDATE " + tableName + " SET price = ? , modelPrice = ? , frozenPrice = ?," +
								"  closePrice = ?, underPrice = ?, primaryUnderPrice = ?, refPriceRatio = ?, value = ? , valueIsNaN = ? , avgCost = ? , avgCostIsNaN = ? , " +
								"investmentValue = ?, investmentValueIsNaN = ?, " +
								"pNl = ? , pNlIsNaN = ? , pNlDay = ? , pNlDayIsNaN = ? , pnlRealized = ? , pnlRealizedIsNaN = ? , " +
								"pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" +
								", betapercontract = ?, betapercontractIsNaN = ?, adjustedBeta = ?, adjustedbetaisnan = ?, delta = ? , deltaIsNaN = ? , exposure = ? , exposureIsNaN = ? , gamma = ? , gammaIsNaN = ? , " +
								"vega = ? , vegaIsNaN = ? , theta = ? , thetaIsNaN = ? , " +
								"deltaPc = ? ,deltaSpm = ? , gammaPc = ? , gammaSpm = ? ,vegaSpm = ? ," +
								"futDelta = ? , futDeltaIsNaN = ? , " +
								"histVol = ?, dynHistVol = ?, closeHistVol = ?, levRetFact = ?, implVolatility = ?, optImplVolatility = ?, closeOptImplVolatility = ?, closeImplVolatility = ? " +
								DbUtils.extraColumnsClause(updateExtraColumns()) +
								"WHERE scenarioId = ? AND conId = ? AND pfId = ? AND (combo = ? OR (combo IS NULL AND ? IS NULL))");
			}

			int pos = 1;
			RiskMeasureValue pv = pr.getPositionValue();
			DbUtils.bindDouble(updatePriceStatement, pos++, pv.doubleValue());
			// In checking mode, modelPrice gets the scenario price and frozenPrice gets the
			// formatted position value.
			if (!checking)
				updatePriceStatement.setNull(pos++, Types.VARCHAR);
			else {
				DbUtils.bindDouble(updatePriceStatement, pos++, pr.getScenarioPrice());
				// frozenPrice is NULL when size is null or equals BigDecimal.ZERO.
				// BigDecimal.equals compares scale, so a size of 0.00 is not ZERO and still gets
				// the formatted text.
				if (pr.getPositionSize() == null || pr.getPositionSize().equals(BigDecimal.ZERO))
					updatePriceStatement.setNull(pos++, Types.VARCHAR);
				else
					updatePriceStatement.setString(pos++, Messages.format(pv).toString());
			}

			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getPrice());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getModelPrice());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getFrozenPrice());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getRatio());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getTheta());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isThetaValid());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getHedgeValue());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isHedgeValueValid());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getDollarValue());
			if (!checking)
				DbUtils.bindDouble(updatePriceStatement, pos++, pr.getSize());
			else {
				DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isDollarValueValid());
				// When the entry reports a NaN value, NaN is bound explicitly in place of the
				// size.
				if (pr.isNanValue())
					DbUtils.bindDouble(updatePriceStatement, pos++, Double.NaN);
				else
					DbUtils.bindDouble(updatePriceStatement, pos++, pr.getSize());
			}

			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.getPnlValue());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getRealizedPnl());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isRealizedFlag());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getAvgCostValue());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.getInvestmentValue());
			// RiskPnlBinder.bindValues fills the run of parameters for pnlMtd through mtmYtdBase
			// and returns the next index. These columns appear in the same order in every
			// statement that uses it, so reordering them in one SQL string means changing them
			// all, and the binder too.
			pos = RiskPnlBinder.bindValues(updatePriceStatement, pr, pos);
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getExposure());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.getExposure2());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getDelta());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.getUnderlyingPrice());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getDelta2());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isDeltaValid());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getVolatilityChange());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.getInterestRateChange());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getGamma());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isGammaValid());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getDeltaToDirectUnder());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isDeltaToDirectUnderValid());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getVega());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isVegaValid());

			SnapshotHolder sh = pr.computeGreeks();
			DbUtils.bindDouble(updatePriceStatement, pos++, sh.valueOne);
			DbUtils.bindDouble(updatePriceStatement, pos++, sh.valueTwo);
			DbUtils.bindDouble(updatePriceStatement, pos++, sh.valueThree);
			DbUtils.bindDouble(updatePriceStatement, pos++, sh.valueFour);
			DbUtils.bindDouble(updatePriceStatement, pos++, sh.valueFive);

			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getGammaToDirectUnder());
			DbUtils.bindBoolean(updatePriceStatement, pos++, pr.isGammaToDirectUnderValid());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getHistoricalVolatility());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getTwsHistoricalVolatility());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getTwsCloseHistoricalVolatility());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getLeverageRetFact());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getImpliedVolatility());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getOptionDelta());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getOptionGamma());
			DbUtils.bindDouble(updatePriceStatement, pos++, pr.getCloseImpliedVolatility());

			// Extra parameters come after the SET columns and before the WHERE parameters,
			// matching where updateExtraColumns puts its text in the SQL.
			pos = bindPositionExtras(updatePriceStatement, pr, pos);

			RiskKey key = pr.getKey();
			updatePriceStatement.setInt(pos++, key.getScenarioId());
			updatePriceStatement.setInt(pos++, key.getContractId().getConid());
			// pfId is matched exactly, using the id the contract source resolves from the key's
			// portfolio and info; updateSize instead matches through a Portfolio subquery.
			updatePriceStatement.setInt(pos++, db.getContractSource().resolvePortfolioId(key.getPortfolio(), key.getInfo()));
			// The combo key is bound twice for (combo = ? OR (combo IS NULL AND ? IS NULL)).
			// Because combo = NULL is never true in SQL, a null key matches rows with a null combo
			// through the second branch, while a key 'X' matches only combo 'X'.
			updatePriceStatement.setString(pos++, key.getComboKey());
			updatePriceStatement.setString(pos++, key.getComboKey());
			// addBatch only queues the row; counter lets flushBatch skip an empty batch when
			// checking is on.
			updatePriceStatement.addBatch();
			counter++;
		} catch (SQLException ex)	{
			LogWriter.Error(this,ex);
		}
	}

	/**
	 * Sets conversion and its NaN flag for one key's rows, matched by scenario, conid, combo and a
	 * portfolio with the key's name, account, clearing and model. With checks skipped, the
	 * statement is prepared anew on each call; otherwise it is prepared once.
	 */
	public void updateConversion(RiskKey key, Double conversion, Boolean conversionIsNaN) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (skipChecks || updateConversionStatement == null) {
				String sql = "UPDATE " + tableName + " SET conversion = ? , conversionIsNaN = ? " +
				" WHERE scenarioId = ? AND conId = ? AND (combo = ? OR (combo IS NULL AND ? IS NULL)) AND pfId IN (SELECT id FROM "+"Portfolio"+" WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
				updateConversionStatement = db.getConnection().prepareStatement(sql);
			}

			int pos = 1;
			DbUtils.bindDouble(updateConversionStatement, pos++, conversion);
			DbUtils.bindBoolean(updateConversionStatement, pos++, conversionIsNaN);

			updateConversionStatement.setInt(pos++, key.getScenarioId());
			updateConversionStatement.setInt(pos++, key.getContractId().getConid());
			updateConversionStatement.setString(pos++, key.getComboKey());
			updateConversionStatement.setString(pos++, key.getComboKey());
			updateConversionStatement.setString(pos++, key.getPortfolio());
			updateConversionStatement.setString(pos++, key.getAccount());
			updateConversionStatement.setString(pos++, key.getClearingName2());
			updateConversionStatement.setString(pos++, key.getModel());
			updateConversionStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Resets conversion to 1.0 and clears its flag on every row in the given currency, for every
	 * portfolio id sharing the name, across all scenarios, accounts and models.
	 */
	public void updateCurrencyConversion(String currency, String portfolioName ) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (skipChecks || updateCurrencyConversionStatement == null) {
				String sql = "UPDATE " + tableName + " SET conversion = 1.0, conversionIsNaN = NULL WHERE currency = ?  " +
								"AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
				updateCurrencyConversionStatement = db.getConnection().prepareStatement(sql);
			}

			int k = 1;
			updateCurrencyConversionStatement.setString(k++, currency);
			updateCurrencyConversionStatement.setString(k++, portfolioName);
			updateCurrencyConversionStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this,ex);
		}
	}

	/**
	 * Rewrites a whole existing row, size included, and runs it at once instead of batching. The
	 * SET list is addPriceBatch's plus size, conversion, fxPrimBeta and selected, and the row is
	 * found through a Portfolio subquery on name, account, clearing and model. savePosition falls
	 * back to this method when its insert hits a unique key.
	 */
	public void updateSize(ContractEntry pr) {
		boolean checking = RiskDatabase.isChecking();
		try {
			// With checking off, the statement is prepared again on every call.
			if (!checking || updateSizeStatement == null) {
				updateSizeStatement =
						db.getConnection().prepareStatement(
														"UPDATE " + tableName + " SET size = ? , price = ? , modelPrice = ? , frozenPrice = ?," +
														" closePrice = ?, underPrice = ? , primaryUnderPrice = ?, refPriceRatio = ?, value = ? , valueIsNaN = ? , avgCost = ? , avgCostIsNaN = ? , " +
														"investmentValue = ?, investmentValueIsNaN = ?, " +
														"pNl = ? , pNlIsNaN = ? , pNlDay = ? , pNlDayIsNaN = ? , pnlRealized = ? , pnlRealizedIsNaN = ? , " +
														"pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" +
														", betapercontract = ?, betapercontractIsNaN = ?, adjustedBeta = ?, adjustedBetaIsNaN = ?, delta = ? , deltaIsNaN = ? , " +
														"exposure = ? , exposureIsNaN = ? , gamma = ? , gammaIsNaN = ? , " +
														"vega = ? , vegaIsNaN = ? , theta = ? , thetaIsNaN = ? , conversion = ? , conversionIsNaN = ? , " +
														"deltaPc = ? ,deltaSpm = ? , gammaPc = ? , gammaSpm = ? ,vegaSpm = ? ," +
														"futDelta = ? ,futDeltaIsNaN = ? ," +
														"histVol = ?,dynHistVol = ?, closeHistVol = ?,  " +
														"levRetFact = ?, implVolatility = ?, optImplVolatility = ?, closeOptImplVolatility = ?, closeImplVolatility = ?, fxPrimBeta = ?, selected = ? " +
														DbUtils.extraColumnsClause(updateExtraColumns()) +
														"WHERE scenarioId = ? AND conId = ? AND (combo = ? OR (combo IS NULL AND ? IS NULL)) AND pfId IN (SELECT id FROM "
														+ "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ? )"
														);
			}

			RiskKey key = pr.getKey();
			int pos = 1;
			// size is bound as the exact BigDecimal; a size the driver rejects fails the whole
			// update, which is only logged.
			updateSizeStatement.setBigDecimal(pos++, pr.getPositionSize());

			RiskMeasureValue pv = pr.getPositionValue();
			DbUtils.bindDouble(updateSizeStatement, pos++, pv.doubleValue());
			if (!checking)
				updateSizeStatement.setNull(pos++, Types.VARCHAR);
			else {
				DbUtils.bindDouble(updateSizeStatement, pos++, pr.getScenarioPrice());
				if (pr.getPositionSize() == null || pr.getPositionSize().equals(BigDecimal.ZERO))
					updateSizeStatement.setNull(pos++, Types.VARCHAR);
				else
					updateSizeStatement.setString(pos++, Messages.format(pv).toString());
			}

			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getPrice());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getModelPrice());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getFrozenPrice());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getRatio());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getTheta());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isThetaValid());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getHedgeValue());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isHedgeValueValid());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getDollarValue());
			if (!checking)
				DbUtils.bindDouble(updateSizeStatement, pos++, pr.getSize());
			else {
				DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isDollarValueValid());
				if (pr.isNanValue())
					DbUtils.bindDouble(updateSizeStatement, pos++, Double.NaN);
				else
					DbUtils.bindDouble(updateSizeStatement, pos++, pr.getSize());
			}

			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.getPnlValue());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getRealizedPnl());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isRealizedFlag());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getAvgCostValue());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.getInvestmentValue());
			pos = RiskPnlBinder.bindValues(updateSizeStatement, pr, pos);
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getExposure());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.getExposure2());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getDelta());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.getUnderlyingPrice());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getDelta2());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isDeltaValid());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getVolatilityChange());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.getInterestRateChange());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getGamma());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isGammaValid());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getDeltaToDirectUnder());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isDeltaToDirectUnderValid());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getVega());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isVegaValid());
			// Unlike addPriceBatch, this statement also rewrites conversion and its flag from the
			// entry.
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getConversionA());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.getConversionB());

			SnapshotHolder sh = pr.computeGreeks();
			DbUtils.bindDouble(updateSizeStatement, pos++, sh.valueOne);
			DbUtils.bindDouble(updateSizeStatement, pos++, sh.valueTwo);
			DbUtils.bindDouble(updateSizeStatement, pos++, sh.valueThree);
			DbUtils.bindDouble(updateSizeStatement, pos++, sh.valueFour);
			DbUtils.bindDouble(updateSizeStatement, pos++, sh.valueFive);

			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getGammaToDirectUnder());
			DbUtils.bindBoolean(updateSizeStatement, pos++, pr.isGammaToDirectUnderValid());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getHistoricalVolatility());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getTwsHistoricalVolatility());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getTwsCloseHistoricalVolatility());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getLeverageRetFact());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getImpliedVolatility());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getOptionDelta());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getOptionGamma());
			DbUtils.bindDouble(updateSizeStatement, pos++, pr.getCloseImpliedVolatility());

			updateSizeStatement.setDouble(pos++, pr.getFxPrimBeta());

			// selected column: zero for a cash position, otherwise null
			Double selected;
			// Worked cases with checking on: an empty position gets NULL, a non-empty cash
			// position gets 0.0, and anything else gets NULL. With checking off only emptiness
			// counts: empty gives 0.0, otherwise NULL. updateSelected later toggles only rows
			// whose selected is not NULL.
			boolean emptyPosition = pr.isEmptyPosition();
			if (!checking)
				selected = emptyPosition ? 0.0 : null;
			else
				selected = !emptyPosition && pr.isCashPosition() ? 0.0 : null;
			DbUtils.bindDouble(updateSizeStatement, pos++, selected);

			pos = bindPositionExtras(updateSizeStatement, pr, pos);

			// WHERE parameters are scenario, conid, the combo key twice for the null-safe match,
			// then portfolio, account, clearing name and model for the Portfolio subquery.
			updateSizeStatement.setInt(pos++, key.getScenarioId());
			updateSizeStatement.setInt(pos++, key.getContractId().getConid());
			updateSizeStatement.setString(pos++, key.getComboKey());
			updateSizeStatement.setString(pos++, key.getComboKey());
			updateSizeStatement.setString(pos++, key.getPortfolio());
			updateSizeStatement.setString(pos++, key.getAccount());
			updateSizeStatement.setString(pos++, key.getClearingName2());
			updateSizeStatement.setString(pos++, key.getModel());
			updateSizeStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Inserts a full new row by column position. If the insert breaks a unique key while checking
	 * is on, updateSize rewrites the existing row instead, so calling this for a known position
	 * still stores its values. With checking off the statement is prepared again on every call.
	 */
	public void savePosition(ContractEntry pr) {
		boolean checking = RiskDatabase.isChecking();
		try {
			if (!checking || insertPositionStatement == null) {
				// The first three values are NULL: fid is an identity column, and the insert
				// triggers set longShort and comboConid.
				insertPositionStatement = db.getConnection().prepareStatement(
												"INSERT INTO " + tableName + " VALUES(NULL, NULL, NULL,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
												"?, ?, ?, ?, ?, ?, ?, ?" +
												", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
												DbUtils.extraColumnsClause(insertExtraColumns()) +
												")");
			}

			int pos = 1;
			RiskKey key = pr.getKey();
			insertPositionStatement.setInt(	pos++, key.getContractId().getConid());
			insertPositionStatement.setString(pos++, key.getComboKey());

			BigDecimal positionSize = pr.getPositionSize();
			// A size the driver rejects is logged and replaced by zero at the same index. pos has
			// already been advanced by pos++, so pos - 1 points back at it; for example, pos is
			// now 4 and parameter 3 is rebound.
			try {
				insertPositionStatement.setBigDecimal(pos++, positionSize);
			} catch (SQLException sqe) {
				LogWriter.Error(this, "Invalid size value was reported for position", pr.getKey(), "given size", positionSize);
				insertPositionStatement.setBigDecimal(pos - 1, BigDecimal.ZERO);
			}

			// isComboLeg is NULL for a row without a combo key and DbUtils.booleanFlag(true) for a
			// combo row.
			if (key.getComboKey() == null) {
				insertPositionStatement.setNull(pos++, Types.CHAR);
				if (!checking)
					insertPositionStatement.setString(pos++, DbUtils.booleanFlag(true));
			} else
				insertPositionStatement.setString(pos++, DbUtils.booleanFlag(true));

			RiskMeasureValue pv = pr.getPositionValue();
			DbUtils.bindDouble(insertPositionStatement, pos++, pv.doubleValue());
			// As in addPriceBatch, in checking mode the scenario price and the formatted position
			// value fill modelPrice and frozenPrice, and frozenPrice is NULL for a null or ZERO
			// size.
			if (!checking)
				insertPositionStatement.setNull(pos++, Types.VARCHAR);
			else {
				DbUtils.bindDouble(insertPositionStatement, pos++, pr.getScenarioPrice());
				if (pr.getPositionSize() == null || pr.getPositionSize().equals(BigDecimal.ZERO))
					insertPositionStatement.setNull(pos++, Types.VARCHAR);
				else
					insertPositionStatement.setString(pos++, Messages.format(pv).toString());
			}

			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getPrice());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getRatioValue());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getModelPrice());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getFrozenPrice());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getRatio());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getTheta());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isThetaValid());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getHedgeValue());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isHedgeValueValid());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getDollarValue());
			if (!checking)
				DbUtils.bindDouble(insertPositionStatement, pos++, pr.getSize());
			else {
				DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isDollarValueValid());
				if (pr.isNanValue())
					DbUtils.bindDouble(insertPositionStatement, pos++, Double.NaN);
				else
					DbUtils.bindDouble(insertPositionStatement, pos++, pr.getSize());
			}

			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.getPnlValue());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getRealizedPnl());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isRealizedFlag());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getAvgCostValue());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.getInvestmentValue());
			pos = RiskPnlBinder.bindValues(insertPositionStatement, pr, pos);
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getExposure());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.getExposure2());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getDelta());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.getUnderlyingPrice());
			Double delta2 = pr.getDelta2();
			DbUtils.bindDouble(insertPositionStatement, pos++, delta2);
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isDeltaValid());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getVolatilityChange());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.getInterestRateChange());

			// total conv. delta columns are filled in later
			DbUtils.bindDouble(insertPositionStatement, pos++, (Double)null);
			// updateTotalConvDelta later writes these two value-and-flag pairs for all rows of a
			// portfolio.
			DbUtils.bindBoolean(insertPositionStatement, pos++, (Boolean)null);
			DbUtils.bindDouble(insertPositionStatement, pos++, (Double)null);
			DbUtils.bindBoolean(insertPositionStatement, pos++, (Boolean)null);

			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getGamma());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isGammaValid());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getDeltaToDirectUnder());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isDeltaToDirectUnderValid());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getVega());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isVegaValid());
			DbUtils.bindDouble(insertPositionStatement, pos++, 0.0); 	// varHolder
			// underId takes the effective contract id, which updateVarHolder matches on; the
			// scenario id follows.
			insertPositionStatement.setInt(pos++, pr.getEffectiveConId());
			insertPositionStatement.setInt(pos++, key.getScenarioId());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getImpliedVolatility());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getConversionA());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.getConversionB());

			SnapshotHolder sh = pr.computeGreeks();

			DbUtils.bindDouble(insertPositionStatement, pos++, sh.valueOne);
			DbUtils.bindDouble(insertPositionStatement, pos++, sh.valueTwo);
			DbUtils.bindDouble(insertPositionStatement, pos++, sh.valueThree);
			DbUtils.bindDouble(insertPositionStatement, pos++, sh.valueFour);
			DbUtils.bindDouble(insertPositionStatement, pos++, sh.valueFive);

			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getGammaToDirectUnder());
			DbUtils.bindBoolean(insertPositionStatement, pos++, pr.isGammaToDirectUnderValid());

			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getHistoricalVolatility());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getTwsHistoricalVolatility());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getTwsCloseHistoricalVolatility());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getOptionDelta());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getOptionGamma());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getCloseImpliedVolatility());
			DbUtils.bindDouble(insertPositionStatement, pos++, pr.getLeverageRetFact());

			// pfId comes from AccountIdResolver here, while addPriceBatch finds the row through
			// the contract source; both must resolve to the same id for later batched updates to
			// hit this row.
			insertPositionStatement.setInt(pos++, AccountIdResolver.resolve(db, key.getPortfolio(), key.getInfo()));

			insertPositionStatement.setInt(pos++, pr.getPositionSizeInt());

			insertPositionStatement.setDouble(pos++, pr.getFxPrimBeta());
			// With checking on, only a positive futUnderId is stored, and zero or a negative id
			// becomes NULL. With checking off it is always NULL.
			int futUnderId = pr.getFutUnderId();
			if (checking && futUnderId > 0)
				insertPositionStatement.setInt(pos++, futUnderId);
			else
				insertPositionStatement.setNull(pos++, Types.INTEGER);

			insertPositionStatement.setString(pos++, (pr.isMarketFlag() ? "1" : null));
			insertPositionStatement.setBoolean(pos++, pr.isUseTps());
			// selected starts at 0.0 for cash positions and NULL for the rest; updateSelected
			// later toggles only rows with a non-NULL value.
			DbUtils.bindDouble(insertPositionStatement, pos++, (pr.isCashPosition() ? 0.0 : null));

			Long tradeId = pr.getTradeId();
			if (checking && tradeId == null)
				insertPositionStatement.setNull(pos++, Types.BIGINT);
			else
				insertPositionStatement.setLong(pos++, tradeId);

			// The returned index is not needed because no parameter follows the extras.
			bindPositionExtras(insertPositionStatement, pr, pos);
			insertPositionStatement.executeUpdate();
		} catch (SQLException e) {
			// an existing row is updated instead
			if (checking && e.getMessage().toLowerCase().indexOf("unique constraint") > -1) {
				updateSize(pr);
			} else
				LogWriter.Error(this, e);
		}
	}

	/**
	 * Keeps a closed position's row but clears it. Size, value, greeks, implied volatility and
	 * varHolder become NULL and pNl becomes 0. Prices, day and realized pnl, the month- and
	 * year-to-date run and conversion are rewritten from the entry. The row is matched as in
	 * updateSize, and with checks skipped the statement is re-prepared on each call.
	 */
	public void updateClosedPosition(BasicRiskEntry er) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (skipChecks || updateClosedPositionStatement == null) {
				String sql = "UPDATE " + tableName + " SET size = NULL , price = ? , modelPrice = ? , frozenPrice = ? , closePrice = ? , underPrice = ?, primaryUnderPrice = ?, refPriceRatio = NULL, " +
					"value = NULL , valueIsNaN = NULL , pNl = 0 , pNlIsNaN = NULL , pNlDay = ? , pNlDayIsNaN = ? , " +
					"pnlRealized = ? , pnlRealizedIsNaN = ? , " +
					"pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" +
					", betapercontract = NULL, betapercontractIsNaN = NULL, delta = NULL , deltaIsNaN = NULL , exposure = NULL , exposureIsNaN = NULL , " +
					"gamma = NULL , gammaIsNaN = NULL , vega = NULL ,vegaIsNaN = NULL , theta = NULL ,thetaIsNaN = NULL , implVolatility = NULL, varHolder = NULL, " +
					"conversion = ? ,conversionIsNaN = ? ,deltaPc = NULL ,deltaSpm = NULL , gammaPc = NULL , gammaSpm = NULL , vegaSpm = NULL , " +
					"futDelta = NULL ,futDeltaIsNaN = NULL " +
					DbUtils.extraColumnsClause(updateExtraColumns()) +
					"WHERE scenarioId = ? AND conId = ? AND (combo = ? OR (combo IS NULL AND ? IS NULL)) AND pfId IN (SELECT id FROM "
					+ "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ? )";
				updateClosedPositionStatement = db.getConnection().prepareStatement(sql);
			}

			int pos = 1;
			RiskMeasureValue pv = er.getContractRiskValue();
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, pv.doubleValue());
			// modelPrice and frozenPrice are cleared for a closed position.
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, (Double)null);
			updateClosedPositionStatement.setNull(pos++, Types.VARCHAR);
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, er.getVolatility());
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, er.getDelta());
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, er.getUnderlyingDouble());
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, er.getLastPriceValue());
			DbUtils.bindBoolean(updateClosedPositionStatement, pos++, er.hasLastPrice());
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, er.getMarketValue());
			DbUtils.bindBoolean(updateClosedPositionStatement, pos++, er.getMarketValueFlag());
			pos = RiskPnlBinder.bindValues(updateClosedPositionStatement, er, pos);
			DbUtils.bindDouble(updateClosedPositionStatement, pos++, er.getPrice());
			DbUtils.bindBoolean(updateClosedPositionStatement, pos++, er.getStaleFlag());

			pos = bindSummaryExtras(updateClosedPositionStatement, er, pos);

			RiskKey key = er.getKey();
			updateClosedPositionStatement.setInt(pos++, key.getScenarioId());
			updateClosedPositionStatement.setInt(pos++, key.getContractId().getConid());
			updateClosedPositionStatement.setString(pos++, key.getComboKey());
			updateClosedPositionStatement.setString(pos++, key.getComboKey());
			updateClosedPositionStatement.setString(pos++, key.getPortfolio());
			updateClosedPositionStatement.setString(pos++, key.getAccount());
			updateClosedPositionStatement.setString(pos++, key.getClearingName2());
			updateClosedPositionStatement.setString(pos++, key.getModel());
			updateClosedPositionStatement.executeUpdate();
		} catch(SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Deletes all scenario rows of one contract and combo in the portfolios matching name,
	 * account, clearing and model, then logs the row count. The contract source refresh sits
	 * outside the try, so it runs even when the delete failed. With checks skipped, the previous
	 * call's statement and parameters are reused.
	 */
	public void deleteContractPosition(RiskKey key) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (!skipChecks) {
				if (deleteContractStatement == null) {
					String sql = "DELETE FROM " + tableName + " " + "WHERE conId = ? AND (combo = ? OR (combo IS NULL AND ? IS NULL)) AND pfId IN (SELECT id FROM " + "Portfolio" +
						" WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
					deleteContractStatement = db.getConnection().prepareStatement(sql);
				}
				deleteContractStatement.setInt(1, key.getContractId().getConid());
				deleteContractStatement.setString(2, key.getComboKey());
				deleteContractStatement.setString(3, key.getComboKey());
				deleteContractStatement.setString(4, key.getPortfolio());
				deleteContractStatement.setString(5, key.getAccount());
				deleteContractStatement.setString(6, key.getClearingName2());
				deleteContractStatement.setString(7, key.getModel());
			}
			int number = deleteContractStatement.executeUpdate();
			LogWriter.Info(this, key, number);
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
		db.getContractSource().refresh();
	}

	/**
	 * Returns the number of deleted rows, or -1 when the delete failed. It removes every row of
	 * every portfolio id with this name, in all scenarios. The contract source is refreshed either
	 * way, and with checks skipped the previous portfolio name is reused.
	 */
	public int deleteByPortfolio(String portfolio) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		int number = -1;
		try {
			if (!skipChecks) {
				if (deletePortfolioStatement == null) {
					String sql = "DELETE FROM " + tableName + " " + "WHERE pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
					deletePortfolioStatement = db.getConnection().prepareStatement(sql);
				}
				deletePortfolioStatement.setString(1, portfolio);
			}
			number = deletePortfolioStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
		db.getContractSource().refresh();
		return number;
	}

	/**
	 * Updates pNl, pnlDay and pnlRealized with their flags on a contract's scenario-0 rows, in the
	 * exact portfolio id from the contract source. There is no combo filter, so every combo row of
	 * that contract in the portfolio changes. With checks skipped, the statement is re-prepared on
	 * each call.
	 */
	public void updatePnl(ContractID cid, BasicRiskEntry er, String portfolio, AccountKey account) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (skipChecks || updatePnlStatement == null) {
				String sql =
					"UPDATE " + tableName + " SET pNl = ? , pNlIsNaN = ?, pnlDay = ?, pnlDayIsNan = ?, pnlRealized = ?, pnlRealizedIsNaN = ? WHERE conId = ? AND scenarioId = 0 AND pfId = ? ";
				updatePnlStatement = db.getConnection().prepareStatement(sql);
			}
			int k = 1;
			DbUtils.bindDouble( 	updatePnlStatement,k++, er.getPnlValueAlt());
			DbUtils.bindBoolean(	updatePnlStatement,k++, er.getPnlFlag());

			DbUtils.bindDouble( 	updatePnlStatement,k++, er.getLastPriceValue());
			DbUtils.bindBoolean(	updatePnlStatement,k++, er.hasLastPrice());

			DbUtils.bindDouble( 	updatePnlStatement,k++, er.getMarketValue());
			DbUtils.bindBoolean(	updatePnlStatement,k++, er.getMarketValueFlag());

			updatePnlStatement.setInt(k++, cid.getConid());
			updatePnlStatement.setInt(k++, db.getContractSource().resolvePortfolioId(portfolio, account));
			updatePnlStatement.executeUpdate();
		} catch(SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Rewrites a contract's month- and year-to-date pnl and mark-to-market columns on scenario-0
	 * rows in one portfolio id, all through RiskPnlBinder, whose returned index places conid and
	 * pfId right after the eight columns in the SQL. The statement is prepared only while checks
	 * run.
	 */
	public void updatePnlMtd(ContractID cid, BasicRiskEntry er, String portfolio, AccountKey account) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (!skipChecks && updatePnlMtdStatement == null) {
				String sql =
					"UPDATE " + tableName + " SET " +
					"pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" +
					" WHERE conId = ? AND scenarioId = 0 AND pfId = ? ";
				updatePnlMtdStatement = db.getConnection().prepareStatement(sql);
			}
			int k = 1;
			k = RiskPnlBinder.bindValues(updatePnlMtdStatement, er, k);
			updatePnlMtdStatement.setInt(k++, cid.getConid());
			updatePnlMtdStatement.setInt(k++, db.getContractSource().resolvePortfolioId(portfolio, account));
			updatePnlMtdStatement.executeUpdate();
		} catch(SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Sets selected to 1.0 or 0.0 on the matching combo rows in every portfolio id with this name.
	 * Rows whose selected is NULL are left alone, so only rows stored with a starting 0.0 can be
	 * toggled.
	 */
	public void updateSelected(String comboKey, ContractID cid, String portfolio, boolean selected) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (!skipChecks && updateSelectedStatement == null) {
				String sql = "UPDATE " + tableName + " SET selected = ? WHERE conId = ? AND selected IS NOT NULL AND " +
							 "(combo = ? OR (combo IS NULL AND ? IS NULL)) AND pfId IN " +
							 "(SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";

				updateSelectedStatement = db.getConnection().prepareStatement(sql);
			}
			updateSelectedStatement.setDouble(1, selected ? 1.0 : 0.0);
			updateSelectedStatement.setInt(2, cid.getConid());
			updateSelectedStatement.setString(3, comboKey);
			updateSelectedStatement.setString(4, comboKey);
			updateSelectedStatement.setString(5, portfolio);
			updateSelectedStatement.executeUpdate();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	/**
	 * Applies markNaNValues to each portfolio; with checks skipped, only the first portfolio in
	 * the set's iteration order is processed.
	 */
	public void markNaNForPortfolios(Set<String> portfolios) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		for (String portfolio : portfolios) {
			markNaNValues(portfolio);
			if (skipChecks)
				break;
		}
	}

	// NaN values (value = value + 1) are stored as null with a 'T' flag
	private void markNaNValues(String portfolio) {
		// Only rows with conid > 0 are rewritten, so seed and placeholder rows stay. deltapc,
		// deltaspm, gammapc, gammaspm and vegaspm are nulled under the same test but get no flag
		// of their own; clearNaNValues restores them from the delta, gamma and vega flags. With
		// checks skipped, the last prepared statement runs with its previous portfolio.
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (!skipChecks) {
				if (markNaNStatement == null) {
					String sql = 	"update " + tableName + " set " +
						"\tvalueIsNaN = casewhen(value = value + 1, 'T', null), " +
						"\tvalue = casewhen(value = value + 1, null, value), " +
						"\tconversionIsNaN = casewhen(conversion = conversion + 1, 'T', null), " +
						"\tconversion = casewhen(conversion = conversion + 1, null, conversion), " +
						"\tavgCostIsNaN = casewhen(avgCost = avgCost + 1, 'T', null), " +
						"\tavgCost = casewhen(avgCost = avgCost + 1, null, avgCost), " +
						"\tinvestmentValue = casewhen(investmentValue = investmentValue + 1, null, investmentValue), " +
						"\tinvestmentValueIsNaN = casewhen(investmentValue = investmentValue + 1, 'T', null), " +
						"\tpnlIsNaN = casewhen(pnl = pnl + 1, 'T', null), " +
						"\tpnl = casewhen(pnl = pnl + 1, null, pnl), " +
						"\tpnlDayIsNaN = casewhen(pnlDay = pnlDay + 1, 'T', null), " +
						"\tpnlDay = casewhen(pnlDay = pnlDay + 1, null, pnlDay), " +
						"\tpnlRealizedIsNaN = casewhen(pnlRealized = pnlRealized + 1, 'T', null), " +
						"\tpnlRealized = casewhen(pnlRealized = pnlRealized + 1, null, pnlRealized), " +
						"\tbetapercontractIsNaN = casewhen(betapercontract = betapercontract + 1, 'T', null), " +
						"\tbetapercontract = casewhen(betapercontract = betapercontract + 1, null, betapercontract), " +
						"   adjustedbetaIsNaN = casewhen(adjustedbeta = adjustedbeta + 1, 'T', null), " +
						"   adjustedbeta = casewhen(adjustedbeta = adjustedbeta + 1, null, adjustedbeta), " +
						"\tdeltaIsNaN = casewhen(delta = delta + 1, 'T', null), " +
						"\tdelta = casewhen(delta = delta + 1, null, delta), " +
						"\tdeltapc = casewhen(deltapc = deltapc + 1, null, deltapc), " +
						"\tdeltaspm = casewhen(deltaspm = deltaspm + 1, null, deltaspm), " +
						"\texposureIsNaN = casewhen(exposure = exposure + 1, 'T', null), " +
						"\texposure = casewhen(exposure = exposure + 1, null, exposure), " +
						"\tgammaIsNaN = casewhen(gamma = gamma + 1, 'T', null), " +
						"\tgamma = casewhen(gamma = gamma + 1, null, gamma), " +
						"\tgammapc = casewhen(gammapc = gammapc + 1, null, gammapc), " +
						"\tgammaspm = casewhen(gammaspm = gammaspm + 1, null, gammaspm), " +
						"\tvegaIsNaN = casewhen(vega = vega + 1, 'T', null), " +
						"\tvega = casewhen(vega = vega + 1, null, vega), " +
						"\tvegaspm = casewhen(vegaspm = vegaspm + 1, null, vegaspm), " +
						"\tthetaIsNaN = casewhen(theta = theta + 1, 'T', null), " +
						"\ttheta = casewhen(theta = theta + 1, null, theta), " +
						"\tfutDeltaIsNaN = casewhen(futDelta = futDelta + 1, 'T', null), " +
						"\tfutDelta = casewhen(futDelta = futDelta + 1, null, futDelta) where conid > 0 AND pfid in (select id from portfolio where portfolio = ?)";
					markNaNStatement = db.getConnection().prepareStatement(sql);
				}
				markNaNStatement.setString(1, portfolio);
			}
			markNaNStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Applies clearNaNValues to each portfolio; with checking off, only the first portfolio in the
	 * set's iteration order is processed. It restores only values that an earlier markNaNValues
	 * call flagged.
	 */
	public void clearNaNForPortfolios(Set<String> portfolios) {
		boolean checking = RiskDatabase.isChecking();
		for (String portfolio : portfolios) {
			clearNaNValues(portfolio);
			if (!checking)
				break;
		}
	}

	// flagged values are restored to NaN (sqrt(-1)) and the flags cleared
	private void clearNaNValues(String portfolio) {
		// Every flag column is set to NULL whether or not it held 'T'. deltapc and deltaspm follow
		// deltaIsNaN, gammapc and gammaspm follow gammaIsNaN, and vegaspm follows vegaIsNaN. Only
		// conid > 0 rows change, and with checking off the previous statement and portfolio are
		// reused.
		boolean checking = RiskDatabase.isChecking();
		try {
			if (checking) {
				if (clearNaNStatement == null) {
					String sql = 	"update " + tableName + " set " +
						"    value = casewhen(valueIsNaN = 'T', sqrt(-1), value), " +
						"    valueIsNaN = null, " +
						"    conversion = casewhen(conversionIsNaN = 'T', sqrt(-1), conversion), " +
						"    conversionIsNaN = null, " +
						"    avgCost = casewhen(avgCostIsNaN = 'T', sqrt(-1), avgCost), " +
						"    avgCostIsNaN = null, " +
						"    investmentValue = casewhen(investmentValueIsNaN = 'T', sqrt(-1), investmentValue), " +
						"    investmentValueIsNaN = null, " +
						"    pnl = casewhen(pnlIsNaN = 'T', sqrt(-1), pnl), " +
						"    pnlIsNaN = null, " +
						"    pnlDay = casewhen(pnlDayIsNaN = 'T', sqrt(-1), pnlDay), " +
						"    pnlDayIsNaN = null, " +
						"    pnlRealized = casewhen(pnlRealizedIsNaN = 'T', sqrt(-1), pnlRealized), " +
						"    pnlRealizedIsNaN = null, " +
						"    betapercontract = casewhen(betapercontractIsNaN = 'T', sqrt(-1), betapercontract), " +
						"    betapercontractIsNaN = null, " +
						"    adjustedbeta = casewhen(adjustedbetaIsNaN = 'T', sqrt(-1), adjustedbeta), " +
						"    adjustedbetaIsNaN = null, " +
						"    delta = casewhen(deltaIsNaN = 'T', sqrt(-1), delta), " +
						"    deltapc = casewhen(deltaIsNaN = 'T', sqrt(-1), deltapc), " +
						"    deltaspm = casewhen(deltaIsNaN = 'T', sqrt(-1), deltaspm), " +
						"    deltaIsNaN = null, " +
						"    exposure = casewhen(exposureIsNaN = 'T', sqrt(-1), exposure), " +
						"    exposureIsNaN = null, " +
						"    gamma = casewhen(gammaIsNaN = 'T', sqrt(-1), gamma), " +
						"    gammapc = casewhen(gammaIsNaN = 'T', sqrt(-1), gammapc), " +
						"    gammaspm = casewhen(gammaIsNaN = 'T', sqrt(-1), gammaspm), " +
						"    gammaIsNaN = null, " +
						"    vega = casewhen(vegaIsNaN = 'T', sqrt(-1), vega), " +
						"    vegaspm = casewhen(vegaIsNaN = 'T', sqrt(-1), vegaspm), " +
						"    vegaIsNaN = null, " +
						"    theta = casewhen(thetaIsNaN = 'T', sqrt(-1), theta), " +
						"    thetaIsNaN = null, " +
						"    futDelta = casewhen(futDeltaIsNaN = 'T', sqrt(-1), futDelta), " +
						"    futDeltaIsNaN = null where conid > 0 AND pfid in (select id from portfolio where portfolio = ?)";
					clearNaNStatement = db.getConnection().prepareStatement(sql);
				}
				clearNaNStatement.setString(1, portfolio);
			}
			clearNaNStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Contracts present in the map get their own beta. Every other contract gets a NaN beta that is
	 * written per portfolio, using the NaN setting of a default entry or, when the map is empty,
	 * of the portfolio's config.
	 */
	public void updateBetaForPortfolio(String portfolio, Map<ContractID, BetaValue> betas) {
		// Worked case: with betas {A: b} and rows for A and C, A's rows get b through
		// updateBetaRow and C's rows get a NaN beta, with nanAllowed taken from b.
		// selectContractIds returns one id per row, so a contract with rows in several scenarios
		// is updated once per row.
		List<ContractID> contracts = selectContractIds(portfolio);
		// The default entry is whichever one the map's iterator yields first; it supplies only the
		// NaN setting, not a beta value.
		BetaValue defaultBeta = betas.isEmpty() ? null : betas.entrySet().iterator().next().getValue();
		boolean nanAllowed = defaultBeta == null ? hasBetaFlag(portfolio) : defaultBeta.isNanAllowed();

		for (ContractID cid : contracts) {
			if (betas.containsKey(cid))
				updateBetaRow(betas.get(cid));
			else if (defaultBeta == null)
				updateBetaNaN(cid, portfolio, nanAllowed);
			else
				updateBetaNaN(cid, portfolio, nanAllowed);
		}
	}

	/**
	 * Returns the conid of every conid > 0 row in portfolio ids with this name, one entry per row,
	 * so duplicates occur. With checking off, the loop returns before adding anything, giving an
	 * empty list. On SQL failure an empty immutable list comes back, and the result set is closed
	 * in finally either way.
	 */
	private List<ContractID> selectContractIds(String portfolio) {
		boolean checking = RiskDatabase.isChecking();
		ResultSet rs = null;
		try {
			if (checking) {
				if (selectContractsStatement == null) {
					String sql = "select conid from " + tableName + " where conid > 0 AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? )";
					selectContractsStatement = db.getConnection().prepareStatement(sql);
				}
				selectContractsStatement.setString(1, portfolio);
			}
			selectContractsStatement.execute();
			List<ContractID> contracts = new ArrayList<>();
			for (rs = selectContractsStatement.getResultSet(); rs.next(); ) {
				if (!checking)
					return contracts;
				ContractID id = new ContractID(rs.getInt(1));
				contracts.add(id);
			}
			return contracts;
		} catch (SQLException e) {
			LogWriter.Error(this, e);
			return Collections.emptyList();
		} finally {
			DbUtils.closeQuietly(rs);
		}
	}

	/**
	 * Reads the beta setting from the portfolio's config; a UserMessageException from the lookup
	 * counts as disabled.
	 */
	private boolean hasBetaFlag(String portfolio) {
		try {
			return Messages.getInstance().findPortfolio(portfolio, false).getConfig().isBetaEnabled();
		} catch (UserMessageException e) {
			return false;
		}
	}

	/**
	 * Writes the adjusted beta and its NaN flag into betapercontract for every scenario row of the
	 * BetaValue's own key. Rows are matched by conid, combo and a portfolio with the key's
	 * account, clearing and model.
	 */
	private void updateBetaRow(BetaValue betaValue) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (skipChecks || updateBetaStatement == null) {
				String sql = "update " + tableName +
								" set betapercontract = ?, betapercontractIsNaN = ? where conid = ? AND (combo = ? OR (combo IS NULL AND ? IS NULL)) " +
								"AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
				updateBetaStatement = db.getConnection().prepareStatement(sql);
			}

			int colNo = 1;
			DbUtils.bindDouble(updateBetaStatement, colNo++, betaValue.getAdjustedBeta());
			DbUtils.bindBoolean(updateBetaStatement, colNo++, betaValue.getBetaIsNaN());
			RiskKey key = betaValue.getContract();
			updateBetaStatement.setInt(colNo++, key.getContractId().getConid());
			updateBetaStatement.setString(colNo++, key.getComboKey());
			updateBetaStatement.setString(colNo++, key.getComboKey());
			updateBetaStatement.setString(colNo++, key.getPortfolio());
			updateBetaStatement.setString(colNo++, key.getAccount());
			updateBetaStatement.setString(colNo++, key.getClearingName2());
			updateBetaStatement.setString(colNo++, key.getModel());
			updateBetaStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Writes a NaN beta for every scenario and combo row of the contract in portfolio ids with
	 * this name. DbUtils.nanValue and nanFlag choose the stored value and flag from NaN and
	 * nanAllowed.
	 */
	private void updateBetaNaN(ContractID cid, String portfolio, boolean nanAllowed) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		try {
			if (skipChecks || updateBetaByPortfolioStatement == null) {
				String sql = "update " + tableName +
								" set betapercontract = ?, betapercontractIsNaN = ? where conid = ? " +
								"AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
				updateBetaByPortfolioStatement = db.getConnection().prepareStatement(sql);
			}

			Double value = DbUtils.nanValue(Double.NaN, nanAllowed);
			Boolean isNaN = DbUtils.nanFlag(Double.NaN, nanAllowed);
			int k = 1;
			DbUtils.bindDouble(updateBetaByPortfolioStatement, k++, value);
			DbUtils.bindBoolean(updateBetaByPortfolioStatement, k++, isNaN);
			updateBetaByPortfolioStatement.setInt(k++, cid.getConid());
			updateBetaByPortfolioStatement.setString(k++, portfolio);
			updateBetaByPortfolioStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Removes every row, seed and placeholder rows included; the statement is prepared only while
	 * checking is on.
	 */
	public void deleteAll() {
		boolean checking = RiskDatabase.isChecking();
		try {
			if (checking && deleteAllStatement == null) {
				String sql = "delete from " + tableName;
				deleteAllStatement = db.getConnection().prepareStatement(sql);
			}
			deleteAllStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Does nothing unless FeatureFlags reports enabled. For each contract in totalsContracts it
	 * binds the total and the original value, each split by DbUtils into a value and a NaN flag,
	 * then conid and portfolio, into the SQL from PortfolioExposureSummary.conversionsSql. A
	 * contract missing from originalContracts, or a null map, gets a null original.
	 */
	public void updateConversions(Map<ContractID, Double> totalsContracts, Map<ContractID, Double> originalContracts, String portfolio, boolean nanAllowed) {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		if (!FeatureFlags.isEnabled())
			return;
		try {
			if (skipChecks || updateConversionsBatchStatement == null) {
				String sql = PortfolioExposureSummary.conversionsSql(tableName);
				updateConversionsBatchStatement = db.getConnection().prepareStatement(sql);
			}
			for (Map.Entry<ContractID, Double> entry : totalsContracts.entrySet()) {
				try {
					int k = 1;
					Double total = entry.getValue();
					Double totalNanValue = DbUtils.nanValue(total, nanAllowed);
					Boolean totalIsNaN = DbUtils.nanFlag(total, nanAllowed);
					DbUtils.bindDouble(updateConversionsBatchStatement, k++, totalNanValue);
					DbUtils.bindBoolean(updateConversionsBatchStatement, k++, totalIsNaN);

					ContractID cid = entry.getKey();
					// With checks skipped, the method returns after binding the total, so no
					// update runs.
					if (skipChecks)
						return;
					Double original = originalContracts == null ? null : originalContracts.get(cid);
					Double originalNanValue = DbUtils.nanValue(original, nanAllowed);
					Boolean originalIsNaN = DbUtils.nanFlag(original, nanAllowed);
					DbUtils.bindDouble(updateConversionsBatchStatement, k++, originalNanValue);
					DbUtils.bindBoolean(updateConversionsBatchStatement, k++, originalIsNaN);

					updateConversionsBatchStatement.setInt(k++, cid.getConid());
					updateConversionsBatchStatement.setString(k++, portfolio);
					// A failure for one contract is logged and the loop moves on to the next.
					updateConversionsBatchStatement.executeUpdate();
				} catch (SQLException e) {
					LogWriter.Error(this, e);
				}
				if (skipChecks)
					break;
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Writes one pair of portfolio totals from selectRiskMeasures into the total-conv-delta
	 * columns of every row in portfolio ids with this name. The first total fills the beta columns
	 * and the second the avg-beta columns. It needs FeatureFlags enabled; a failing select is
	 * logged and nothing is written. With checking off, the statement is re-prepared on each call.
	 */
	public void updateTotalConvDelta(String portfolio) {
		boolean checking = RiskDatabase.isChecking();
		if (!FeatureFlags.isEnabled())
			return;
		try {
			TotalsPair totalsPair = selectRiskMeasures(portfolio);
			DumpAlarmsAction betaTotals = totalsPair.first;
			DumpAlarmsAction convTotals = totalsPair.second;
			if (!checking || updateTotalConvDeltaStatement == null) {
				String sql = "update " + tableName +
								" set totalConvDeltaDollarsForBeta = ?, totalConvDeltaDollarsForBetaIsNaN = ?, " +
								"totalConvDeltaForAvgBeta = ?, totalConvDeltaForAvgBetaIsNaN = ? where pfid IN " +
								"(SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
				updateTotalConvDeltaStatement = db.getConnection().prepareStatement(sql);
			}

			int k = 1;
			DbUtils.bindDouble(updateTotalConvDeltaStatement, k++, betaTotals.value);
			DbUtils.bindBoolean(updateTotalConvDeltaStatement, k++, betaTotals.isNaN);
			DbUtils.bindDouble(updateTotalConvDeltaStatement, k++, convTotals.value);
			DbUtils.bindBoolean(updateTotalConvDeltaStatement, k++, convTotals.isNaN);
			updateTotalConvDeltaStatement.setString(k++, portfolio);
			updateTotalConvDeltaStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Runs the delta summary SQL from PortfolioExposureSummary for the portfolio and turns the
	 * result set into a TotalsPair. It passes SQLException up to updateTotalConvDelta and closes
	 * the result set either way.
	 */
	private TotalsPair selectRiskMeasures(String portfolio) throws SQLException {
		boolean skipChecks = RiskDatabase.isSkipChecks();
		if (!skipChecks && selectRiskMeasuresStatement == null) {
			String sql = PortfolioExposureSummary.deltaSummarySql(tableName);
			selectRiskMeasuresStatement = db.getConnection().prepareStatement(sql);
		}
		selectRiskMeasuresStatement.setString(1, portfolio);
		ResultSet resultSet = null;
		try {
			resultSet = selectRiskMeasuresStatement.executeQuery();
			return PortfolioExposureSummary.readTotalsPair(resultSet);
		} finally {
			DbUtils.closeQuietly(resultSet);
		}
	}

	/**
	 * Calls updateVega for each map entry; a failing entry is logged as a warning and skipped.
	 * With checking off, only the first entry in the map's iteration order is written.
	 */
	public void updateVegaForContracts(String portfolio, Map<ContractID, Double> vegas) {
		boolean checking = RiskDatabase.isChecking();
		for (Map.Entry<ContractID, Double> entry : vegas.entrySet()) {
			try {
				updateVega(portfolio, entry.getKey(), entry.getValue());
			} catch (SQLException e) {
				LogWriter.Warn(this, e);
			}
			if (!checking)
				break;
		}
	}

	/**
	 * Stores the given vega multiplied by each row's size, so 0.05 with size 200 gives 10.0, and
	 * sets the flag from DbUtils.isNullValue(vega). All scenario and combo rows of the contract in
	 * portfolio ids with this name change. With checking off, the statement is prepared again on
	 * each call.
	 */
	private void updateVega(String portfolio, ContractID cid, Double vega) throws SQLException {
		boolean checking = RiskDatabase.isChecking();
		if (!checking || updateVegaStatement == null) {
			String sql = "update " + tableName + " set vega = ? * size, vegaisnan = ? where conid = ? " +
							 "AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? )";
			updateVegaStatement = db.getConnection().prepareStatement(sql);
		}
		int k = 1;
		DbUtils.bindDouble(updateVegaStatement, k++, vega);
		DbUtils.bindBoolean(updateVegaStatement, k++, DbUtils.isNullValue(vega));
		updateVegaStatement.setInt(k++, cid.getConid());
		updateVegaStatement.setString(k++, portfolio);
		updateVegaStatement.executeUpdate();
	}
}
