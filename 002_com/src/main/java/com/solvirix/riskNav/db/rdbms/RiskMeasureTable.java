/*
 * Stores one row of prices, P&L, greeks and flags per position, scenario and portfolio in a
 * database table, and keeps that table in step with incoming position data. createTable builds the
 * schema, indexes, triggers and seed rows, and createContractHierarchyTrigger adds a trigger that
 * needs the table to exist. insertPosition, updatePrices and the addPriceBatch/flushPriceBatch
 * pair write whole rows, while the other public methods rewrite one group of columns or delete
 * rows. Each SQL statement is prepared on the first call that needs it and cached in a field, and
 * most public methods log an SQLException instead of throwing it. markNaNs and clearNaNs move
 * NaN-like values into their IsNaN flag columns and back, and subclasses add columns through the
 * getExtra hooks and bindExtra, which must agree in count and order.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.VMUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riskenv.Directory;

import riskfeed.api.RiskMeasureValue;

public class RiskMeasureTable
{
	/**
	 * Binds the same combo key into both placeholders, so callers always set it twice in a row.
	 * With a key "K1" the first test matches comboKey = 'K1'. With a null key "comboKey = NULL" is
	 * never true in SQL, so the second branch matches the rows whose comboKey IS NULL instead.
	 */
	private static final String COMBO_KEY_CLAUSE          = "AND (comboKey = ? OR (comboKey IS NULL AND ? IS NULL)) ";

	/**
	 * Name of the risk table every statement targets; it is fixed at construction, so the cached
	 * statements stay valid for it.
	 */
	protected final String tableName;
	/**
	 * Contract table read by the hierarchy trigger for symbol, assetOrder and expiry data; no
	 * other statement here uses it.
	 */
	private final String   contractTableName;

	/**
	 * Supplies the JDBC connection and the pooled resource used for portfolio id lookups and
	 * refreshes.
	 */
	protected ConnectionSource session = null;
	/**
	 * Like every PreparedStatement field below, stays null until its method first runs, is then
	 * prepared on the connection returned at that moment and is reused for all later calls;
	 * nothing here closes or re-prepares them.
	 */
	private PreparedStatement varHolderStatement;
	private PreparedStatement pnlUpdateStatement;
	private PreparedStatement pnlMtdUpdateStatement;
	private PreparedStatement insertStatement;

	private PreparedStatement sizeUpdateStatement;
	private PreparedStatement priceUpdateStatement;
	/**
	 * Number of rows added to priceUpdateStatement's batch since the last flush; flushPriceBatch
	 * skips executeBatch while it is zero and resets it afterwards.
	 */
	private int               batchCount                      = 0;
	private PreparedStatement conversionUpdateStatement;
	private PreparedStatement currencyUpdateStatement;
	private PreparedStatement nullPriceStatement;

	private PreparedStatement deleteContractStatement;
	private PreparedStatement deletePortfolioStatement;

	private PreparedStatement deletePortfolioRowsStatement;
	private PreparedStatement simpleInsertStatement;
	private PreparedStatement deleteByConIdStatement;
	private PreparedStatement selectedUpdateStatement;

	private PreparedStatement markNaNStatement;
	private PreparedStatement clearNaNStatement;
	private PreparedStatement selectContractIdsStatement;
	private PreparedStatement betaUpdateStatement;
	private PreparedStatement betaNaNUpdateStatement;
	private PreparedStatement totalConvUpdateStatement;
	private PreparedStatement selectByPortfolioStatement;

	private PreparedStatement positionUpdateStatement;

	private PreparedStatement vegaUpdateStatement;
	private PreparedStatement deleteAllStatement;

	/**
	 * Only records the session and the two table names; no SQL runs until createTable or the first
	 * method that needs a statement.
	 */
	protected RiskMeasureTable( ConnectionSource session, TableNames names )
	{
		this.session = session;
		this.tableName = names.getRiskTable();
		this.contractTableName = names.getContractTable();
	}

	/**
	 * Replaces the table from scratch: DbUtils.recreateTable receives the drop command and the
	 * ordered create, index, trigger and seed-row commands built here. isCached adds the CACHED
	 * keyword to CREATE TABLE.
	 */
	public void createTable( boolean isCached )
	{
		String drop = "DROP TABLE IF EXISTS " + tableName;
		// Suffix appended to every index name, so indexes built for different tables or at
		// different times get distinct names. For example, a hashCode of 7 at time 1000 gives 7000
		// and an index called complexKey7000. The product is computed in long arithmetic because
		// currentTimeMillis returns a long.
		long id = Math.abs( hashCode() * System.currentTimeMillis() );
		// Capacity matches the largest command count. One CREATE TABLE, eleven indexes, three
		// triggers and one seed row make 16, and the two extra seed rows for multi-cleared
		// accounts make 18.
		List<String> runs = new ArrayList<>( 18 );

		// Column order here binds insertPosition, whose INSERT names no columns and binds purely
		// by position, so adding, removing or moving a column means changing that insert too.
		// longShort and comboConid are NOT NULL, but callers never bind them because the triggers
		// below fill them. Subclass columns from getExtraColumns go last.
		String create = "CREATE " + ((isCached ? "CACHED" : "") + " TABLE " + tableName) + " (fid IDENTITY not null, longShort VARCHAR(1) not null, comboConid VARCHAR(301) not null, " + "conId INTEGER not null, comboKey VARCHAR(255), size DOUBLE, isComboLeg CHAR(1), price DOUBLE, modelPrice DOUBLE, frozenPrice CHAR, closePrice DOUBLE, " + "lastPrice DOUBLE, midPrice DOUBLE, bidPrice DOUBLE, askPrice DOUBLE, currency VARCHAR(45), underPrice DOUBLE, primaryUnderPrice DOUBLE, refPriceRatio DOUBLE, value DOUBLE, valueIsNaN CHAR(1) default null, "
				+ "avgCost DOUBLE, avgCostIsNaN CHAR(1), investmentValue DOUBLE, investmentValueIsNaN CHAR(1) default null, pNl DOUBLE, pNlIsNaN CHAR(1) default null, pnlDay DOUBLE, pnlDayIsNaN CHAR(1) default null, pnlRealized DOUBLE, pnlRealizedIsNaN CHAR(1) default null, " + "pnlMtd DOUBLE, pnlMtdBase DOUBLE, pnlYtd DOUBLE, pnlYtdBase DOUBLE, mtmMtd DOUBLE, mtmMtdBase DOUBLE, mtmYtd DOUBLE, mtmYtdBase DOUBLE" + ", betapercontract DOUBLE, betapercontractIsNaN CHAR(1) default null, "
				+ "adjustedbeta DOUBLE, adjustedbetaisnan CHAR(1) default null, "
				+ "delta DOUBLE, deltaIsNaN CHAR(1) default null, exposure DOUBLE, exposureIsNaN CHAR(1) default null, totalConvDeltaDollarsForBeta DOUBLE, totalConvDeltaDollarsForBetaIsNaN CHAR(1) default null, totalConvDeltaForAvgBeta DOUBLE, totalConvDeltaForAvgBetaIsNaN CHAR(1) default null," + " gamma DOUBLE, gammaIsNaN CHAR(1) default null," + " vega DOUBLE, vegaIsNaN CHAR(1) default null, theta DOUBLE, thetaIsNaN CHAR(1) default null," + " ttm DOUBLE,  varHolder DOUBLE, underId INTEGER not null, scenarioId INTEGER not null," + " implVolatility DOUBLE, markPriceIV DOUBLE, VSIV DOUBLE, conversion DOUBLE, conversionIsNaN CHAR(1) default null, deltaPc DOUBLE, deltaSpm DOUBLE," + " gammaPc DOUBLE, gammaSpm DOUBLE, futDelta DOUBLE, futDeltaIsNaN CHAR(1) default null, histVol DOUBLE, dynHistVol DOUBLE, closeHistVol DOUBLE,"
				+ " optImplVolatility DOUBLE, closeOptImplVolatility DOUBLE, closeImplVolatility DOUBLE, levRetFact DOUBLE, pfId INTEGER not null, primId INTEGER, fxPrimBeta DOUBLE, futUnderId INTEGER, isLikeFut CHAR(1) default null, transformedVolProd CHAR(1) default null, skipVegaAdj CHAR(1), selected DOUBLE, comboOrder BIGINT default -1, "
				+ "symbol VARCHAR(255) not null, expiryForConAgg VARCHAR(10) default null, futUnderIdForConAgg INTEGER default null, futExpiry VARCHAR(12) default null, assetOrder BIGINT not null " + DbUtils.extraClause( getExtraColumns() ) + ")";

		runs.add( create );

		// Unique over conId, comboKey, pfId and scenarioId. A duplicate insert fails with a unique
		// constraint error, which insertPosition detects and turns into an update.
		runs.add( "CREATE UNIQUE INDEX complexKey" + id + " ON " + tableName + "(conId, comboKey, pfId, scenarioId)" );
		// A trigger builds comboConid from conId and comboKey. This index therefore also rejects a
		// second row for the same contract, portfolio and scenario when comboKey is null, because
		// both rows would carry, for instance, "123@".
		runs.add( "CREATE UNIQUE INDEX complexComboKey" + id + " ON " + tableName + "(comboConid, pfId, scenarioId)" );
		// These plain indexes match the WHERE columns of the update and delete statements below,
		// which filter mostly on conId, pfId, scenarioId or underId.
		runs.add( "CREATE INDEX riskScenario" + id + " ON " + tableName + "(scenarioId)" );
		runs.add( "CREATE INDEX riskConId" + id + " ON " + tableName + "(conId)" );
		runs.add( "CREATE INDEX riskPortfolio" + id + " ON " + tableName + "(pfId)" );
		runs.add( "CREATE INDEX riskConIdPortfolio" + id + " ON " + tableName + "(conId, pfId)" );
		runs.add( "CREATE INDEX riskUnderId" + id + " ON " + tableName + "(underId)" );
		runs.add( "CREATE INDEX riskFutUnderId" + id + " ON " + tableName + "(futUnderId)" );
		runs.add( "CREATE INDEX riskUnderIdPortfolio" + id + " ON " + tableName + "(underId, pfId)" );
		runs.add( "CREATE INDEX riskPrimIdPortfolio" + id + " ON " + tableName + "(primId, pfId)" );
		runs.add( "CREATE INDEX riskTransFormedVolProd" + id + " ON " + tableName + "(transformedVolProd)" );


		// On every insert, sets longShort by applying the database function LS to the new size, so
		// no Java code binds that column.
		String trigger = "CREATE TRIGGER trigInsLS_" + tableName + " BEFORE INSERT ON " + tableName + " " + 
						"REFERENCING NEW ROW AS N FOR EACH ROW " +
						 "BEGIN ATOMIC " + 
						"SET N.longShort = LS(N.size); " +
						"END";
		runs.add( trigger );

		// Derives longShort again whenever size is updated, keeping it consistent after
		// updatePrices or updateNullPrices change size.
		String triggerUp = "CREATE TRIGGER trigUpLS_" + tableName + " BEFORE UPDATE OF SIZE ON " + tableName + " "
						+ "REFERENCING NEW ROW AS N FOR EACH ROW BEGIN ATOMIC "
						+ "SET N.longShort = LS(N.size); END";
		runs.add( triggerUp );

		
		//for conid and comboKey we need always only one column for grouping purposes(should be unique)
		String triggernewKey = "CREATE TRIGGER trigInsComboConid_" + tableName + " BEFORE INSERT ON " + tableName + " " + 
				"REFERENCING NEW ROW AS N FOR EACH ROW " +
				 "BEGIN ATOMIC " + 
				"SET N.comboConid = (CONVERT(N.conid, VARCHAR(45)) + '@' + casewhen(N.comboKey IS NULL, '', N.comboKey)); " +
				"END";
		// For conid 123 with comboKey "K1" the trigger stores "123@K1". With a null comboKey it
		// stores "123@", so comboConid is never null and can serve as a single grouping key.
		runs.add( triggernewKey );

		// Seed row with conId, underId, scenarioId, pfId, primId and assetOrder all 0 and an empty
		// symbol. markNaNs, clearNaNs and selectContractIds filter on conid > 0 and so skip it;
		// deleteAll removes it along with everything else.
		runs.add( "INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID,PRIMID,ASSETORDER,SYMBOL) VALUES (0,0,0,0,0,0,'')" );

		// Multi-cleared accounts get two more seed rows with pfId 1 and 2. All three seed rows
		// carry comboConid "0@", so only pfId keeps them apart in the unique index.
		if( Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().isMultiClearedAccount() )
		{
			runs.add( "INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID,PRIMID,ASSETORDER,SYMBOL) VALUES (0,0,0,1,0,0,'')" );
			runs.add( "INSERT INTO " + tableName + " (CONID,UNDERID,SCENARIOID,PFID,PRIMID,ASSETORDER,SYMBOL) VALUES (0,0,0,2,0,0,'')" );
		}
		String[] cmds = runs.toArray( new String[runs.size()] );
		// The seed-row inserts come after the triggers in the array and bind neither longShort nor
		// comboConid, both NOT NULL, which the triggers have to fill.
		DbUtils.recreateTable( this, session, tableName, drop, cmds );
	}

	/**
	 * Creates the trigger that copies the contract hierarchy fields from the contract table on insert.
	 */
	public void createContractHierarchyTrigger()
	{
		// Needs the risk table to exist, since the trigger references both tables. The
		// try-with-resources closes the Statement, and a failure is only printed to standard
		// error, leaving the table without the trigger.
		try( Statement stm = session.getConnection().createStatement() ) 
		{
			// Before each insert, copies symbol and assetOrder from the contract row with the same
			// conId. futUnderIdForConAgg, expiryForConAgg and futExpiry are filled only for rows
			// without a combo key and set to NULL for combo legs. Both insertPosition and
			// insertPositionRow leave the NOT NULL symbol and assetOrder columns unbound or NULL,
			// so this trigger is what supplies them.
			String trig2 =  "CREATE TRIGGER trigContractHierarchy_" + tableName + " BEFORE INSERT ON " + tableName + " "
			+ "REFERENCING NEW ROW AS N FOR EACH ROW "
			+ "BEGIN ATOMIC "
			+ "SELECT C.symbol, C.assetOrder, "
					+ "CASEWHEN(N.comboKey IS NULL, N.futUnderId, NULL), "
					+ "CASEWHEN(N.comboKey IS NULL, C.expiry, NULL), "
					+ "CASEWHEN(N.comboKey IS NULL, C.futExpiry, NULL) "
					+ "INTO N.symbol, N.assetOrder, N.futUnderIdForConAgg, N.expiryForConAgg, N.futExpiry "
					+ "FROM " + contractTableName + " C WHERE C.CONID = N.CONID; " + "END";

			stm.execute(trig2);
			
			LogWriter.Info( this, "created con.hierarchy trigger", tableName, contractTableName);
		}
		catch( SQLException e1 )
		{
			e1.printStackTrace();
		}
	}

	public void resetPortfolio( String label )
	{
		// no-op in this table
	}

	public void deletePortfolioRows( String label )
	{
		// removes the rows with negative conIds of the given portfolio
		try
		{
			if( deletePortfolioRowsStatement == null )
			{
				// The portfolio is matched by name alone, so rows of every account, clearing and
				// model sharing that label are deleted.
				deletePortfolioRowsStatement = session.getConnection().prepareStatement( "DELETE FROM " + tableName + " WHERE conId < 0 AND pfId IN " + "(SELECT id FROM " + "Portfolio" + " WHERE PORTFOLIO = ?)" );
			}
			deletePortfolioRowsStatement.setString( 1, label );
			deletePortfolioRowsStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Prepares the statement shared by deleteContractPosition and insertPositionRow, returning at
	 * once when it already exists.
	 */
	private void prepareDeleteByConId()
	{
		if( deleteByConIdStatement != null )
		{
			return;
		}
		try
		{
			deleteByConIdStatement = session.getConnection().prepareStatement( "DELETE FROM " + tableName + " WHERE conId = ? AND pfId = ?" );
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Resolves the portfolio id from the account code and scope, then deletes every row of that
	 * contract in that portfolio, whatever its scenario or combo key.
	 */
	public void deleteContractPosition( int conid, String accountCode, AccountScope scope )
	{
		try
		{
			prepareDeleteByConId();
			int id = ComboKeyLookup.getPortfolioId( session, accountCode, scope );
			deleteByConIdStatement.setInt( 1, conid );
			deleteByConIdStatement.setInt( 2, id );
			deleteByConIdStatement.executeUpdate();
		}
		catch( SQLException e )
		{

			LogWriter.Error( this, e );
		}
	}

	/**
	 * Replaces a contract's rows in one portfolio: the existing rows for that conId and portfolio
	 * id are deleted, then a single scenario-0 row is inserted. PFID receives the id looked up
	 * from label and scope, while the portfolioid argument is bound to PRIMID. Columns not listed
	 * come from defaults or from the contract hierarchy trigger.
	 */
	public void insertPositionRow( int conid, int underid, int portfolioid, String currency, Double position, Double conversion, Boolean convIsNan, String label, AccountScope scope )
	{
		try
		{

			if( simpleInsertStatement == null )
			{
				simpleInsertStatement = session.getConnection().prepareStatement( "INSERT INTO " + tableName + " (CONID,SIZE,VALUE,CONVERSION,CONVERSIONISNAN,UNDERID,CURRENCY,SCENARIOID,PFID,PRIMID) VALUES (?,?,?,?,?,?,?,0,?,?)" );
			}
			prepareDeleteByConId();
			int cid = ComboKeyLookup.getPortfolioId( session, label, scope );
			// Deleting first keeps the insert clear of the unique indexes; otherwise a second call
			// for the same contract and portfolio would hit the unique constraint.
			deleteByConIdAndPortfolio( conid, cid );
			int idx = 1;
			simpleInsertStatement.setInt( idx++, conid );
			// position fills both SIZE and VALUE, so the row's value equals its size until a full
			// price update overwrites it.
			DbUtils.setNullable( simpleInsertStatement, idx++, position );
			DbUtils.setNullable( simpleInsertStatement, idx++, position );
			DbUtils.setNullable( simpleInsertStatement, idx++, conversion );
			DbUtils.setNullable( simpleInsertStatement, idx++, convIsNan );
			simpleInsertStatement.setInt( idx++, underid );
			simpleInsertStatement.setString( idx++, currency );
			simpleInsertStatement.setInt( idx++, cid );
			simpleInsertStatement.setInt( idx++, portfolioid );
			simpleInsertStatement.executeUpdate();
		}
		catch( SQLException e )
		{

			LogWriter.Error( this, e );
		}
	}

	/**
	 * Binds onto the statement from prepareDeleteByConId, so that method must have run first. A
	 * failure only produces a warning, and the insert that follows still runs.
	 */
	private void deleteByConIdAndPortfolio( int conid, int portfolioid )
	{
		try
		{
			int idx = 1;
			deleteByConIdStatement.setInt( idx++, conid );
			deleteByConIdStatement.setInt( idx++, portfolioid );
			deleteByConIdStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Warn( this, e );

		}
	}

	/**
	 * The conid argument is compared with underId, not conId, so every scenario-0 row of that
	 * underlying in the matching portfolios receives the value. The portfolio must match on label,
	 * account, clearing name and model; account and model pass through Strings.notNull before
	 * binding.
	 */
	public void updateVarHolder( Double var, int conid, String label, AccountScope scope )
	{
		try
		{
			if( varHolderStatement == null )
			{
				varHolderStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET varHolder = ? WHERE underId = ? AND scenarioId = 0"
								+ " AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)" );
			}
			DbUtils.setNullable( varHolderStatement, 1, var );
			varHolderStatement.setInt( 2, conid );
			varHolderStatement.setString( 3, label );
			varHolderStatement.setString( 4, Strings.notNull( scope.getAccount().account() ) );
			varHolderStatement.setString( 5, scope.getClearing().name() );
			varHolderStatement.setString( 6, Strings.notNull( scope.getAccountFilter().getModel() ) );

			varHolderStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}

	}

	/**
	 * Sends every row queued by addPriceBatch in one executeBatch call and returns without
	 * touching the database when nothing was queued. batchCount is reset even when the batch
	 * fails, so the next flush does not count those rows again.
	 */
	public void flushPriceBatch()
	{
		if( priceUpdateStatement == null || batchCount <= 0 )
		{
			return;
		}
		try
		{
			priceUpdateStatement.executeBatch();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
		batchCount = 0;
	}

	/**
	 * Queues one row update without executing it; nothing reaches the table until flushPriceBatch
	 * runs. Unlike updatePrices, it leaves size, currency, conversion, fxPrimBeta and selected
	 * alone. It matches the portfolio by the numeric id from the pooled resource instead of the
	 * label, account, clearing and model subquery.
	 */
	public void addPriceBatch( ContractEntry row )
	{
		try
		{
			if( priceUpdateStatement == null )
			{
				// The SET list fixes the bind order below: price, modelPrice and frozenPrice, then
				// the other prices, the value and P&L groups, pnlMtd to mtmYtdBase, beta, greeks
				// and volatilities, and finally any subclass assignments before WHERE.
				priceUpdateStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET price = ? , modelPrice = ? , frozenPrice = ?, " + " closePrice = ?, lastPrice = ?, midPrice = ?, bidPrice = ?, askPrice = ?, " + "underPrice = ?, primaryUnderPrice = ?, refPriceRatio = ?, value = ? , valueIsNaN = ? , avgCost = ? , avgCostIsNaN = ? , investmentValue = ?, investmentValueIsNaN = ?, pNl = ? , pNlIsNaN = ? , "
								+ "pNlDay = ? , pNlDayIsNaN = ? , pnlRealized = ? , pnlRealizedIsNaN = ? , " + "pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" + ", betapercontract = ?, betapercontractIsNaN = ?, adjustedBeta = ?, adjustedbetaisnan = ?, delta = ? , deltaIsNaN = ? , exposure = ? , exposureIsNaN = ? , "
								+ "gamma = ? , gammaIsNaN = ? , vega = ? , vegaIsNaN = ? , theta = ? , thetaIsNaN = ? , " + "ttm = ?, deltaPc = ? ,deltaSpm = ? , gammaPc = ? , gammaSpm = ? ,futDelta = ? , futDeltaIsNaN = ? , " + "histVol = ?, dynHistVol = ?, closeHistVol = ?, "
								+ "levRetFact = ?, implVolatility = ?, markPriceIV = ?, VSIV = ?, optImplVolatility = ?, closeOptImplVolatility = ?, closeImplVolatility = ? " + DbUtils.extraClause( getExtraAssignments() ) + "WHERE scenarioId = ? AND conId = ? AND pfId = ? " + COMBO_KEY_CLAUSE );
			}

			int idx = 1;
			RiskMeasureValue m = row.getRiskValue();
			// m is dereferenced directly, so the entry must carry a risk value; price takes its
			// double value.
			DbUtils.setNullable( priceUpdateStatement, idx++, Double.valueOf( m.doubleValue() ) );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getModelPrice() );
			// frozenPrice is NULL when the size is null or equals BigDecimal.ZERO.
			// BigDecimal.equals also compares scale, so a size of 0.00 takes the else branch and
			// gets the frozen indicator.
			if( row.getPositionSize() == null || row.getPositionSize().equals( BigDecimal.ZERO ) )
			{
				priceUpdateStatement.setNull( idx++, Types.VARCHAR );
			}
			else
			{
				priceUpdateStatement.setString( idx++, VMUtils.frozenIndicator( m ).toString() );
			}
			// Bound by position: the fourth and fifth placeholders are closePrice and lastPrice,
			// so getLastPrice fills closePrice and getPreviousPrice fills lastPrice.
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getLastPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getPreviousPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getMidPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getBidPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getAskPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getUnderPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getPrimaryUnderPrice() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getRefPriceRatio() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getValue() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getValueIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getAvgCost() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getAvgCostIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getInvestmentValue() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getInvestmentValueIsNaN() );

			// A P&L flagged as NaN is written as Doubles.NAN, whatever getPnl holds, so the value
			// column and pNlIsNaN stay consistent with the flag.
			if( row.isPnlNaN() )
			{
				DbUtils.setNullable( priceUpdateStatement, idx++, Doubles.NAN );
			}
			else
			{
				DbUtils.setNullable( priceUpdateStatement, idx++, row.getPnl() );
			}

			DbUtils.setNullable( priceUpdateStatement, idx++, row.getPnlIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getPnlDay() );
			DbUtils.setNullable( priceUpdateStatement, idx++, Boolean.valueOf( row.isPnlDayNaN() ) );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getPnlRealized() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getPnlRealizedIsNaN() );
			// PnlColumnSupport binds the pnlMtd to mtmYtdBase placeholders from the row and
			// returns the next free index, where the beta binds continue.
			idx = PnlColumnSupport.bindPnlValues( priceUpdateStatement, row, idx );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getBetaPerContract() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getBetaPerContractIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getAdjustedBeta() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getAdjustedBetaIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getDelta() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getDeltaIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getExposure() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getExposureIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getGamma() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getGammaIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getVega() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getVegaIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getTheta() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getThetaIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getTtm() );

			// The four values land in deltaPc, deltaSpm, gammaPc and gammaSpm, in that order.
			PcSpmGreeks impVols = row.getPcSpmGreeks();
			DbUtils.setNullable( priceUpdateStatement, idx++, impVols.firstValue );
			DbUtils.setNullable( priceUpdateStatement, idx++, impVols.secondValue );
			DbUtils.setNullable( priceUpdateStatement, idx++, impVols.thirdValue );
			DbUtils.setNullable( priceUpdateStatement, idx++, impVols.fourthValue );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getFutDelta() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getFutDeltaIsNaN() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getHistVol() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getDynHistVol() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getCloseHistVol() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getLevRetFact() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getImplVolatility() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getMarkPriceIV() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getVsiv() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getOptImplVolatility() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getCloseOptImplVolatility() );
			DbUtils.setNullable( priceUpdateStatement, idx++, row.getCloseImplVolatility() );
			// Subclass values go after the built-in columns and before the WHERE parameters, which
			// is where getExtraAssignments places them in the SQL.
			idx = bindExtra( priceUpdateStatement, row, idx );
			ComboPositionKey key = row.getRiskKey();
			// The WHERE's scenarioId placeholder receives the key's leg index; conId and the
			// numeric portfolio id follow.
			priceUpdateStatement.setInt( idx++, key.getLegIndex() );
			priceUpdateStatement.setInt( idx++, key.getContractId().getConid() );	
			// The pooled resource resolves pfId from the label and the key's session; the combo
			// key then fills both COMBO_KEY_CLAUSE placeholders.
			priceUpdateStatement.setInt( idx++, session.getPooledResource().getPortfolioId( key.getLabel(), key.getSession() ) );
			priceUpdateStatement.setString( idx++, key.getComboKeyId() );
			priceUpdateStatement.setString( idx++, key.getComboKeyId() );
			priceUpdateStatement.addBatch();
			// Counted only after addBatch succeeds, so a binding failure logged below leaves the
			// count unchanged.
			batchCount++;
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Rewrites only the conversion pair of one position. The scenario is matched by leg index and
	 * the portfolio by label, account and clearing name, with the model column compared against
	 * the key's group name.
	 */
	public void updateConversion( ComboPositionKey key, Double conv, Boolean isNan )
	{
		try
		{
			if( conversionUpdateStatement == null )
			{
				conversionUpdateStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET conversion = ? , conversionIsNaN = ?  WHERE scenarioId = ? AND conId = ? " + COMBO_KEY_CLAUSE + "AND pfId IN (SELECT id FROM " + "Portfolio"
								+ " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)" );
			}
			int idx = 1;
			DbUtils.setNullable( conversionUpdateStatement, idx++, conv );
			DbUtils.setNullable( conversionUpdateStatement, idx++, isNan );
			conversionUpdateStatement.setInt( idx++, key.getLegIndex() );
			conversionUpdateStatement.setInt( idx++, key.getContractId().getConid() );
			conversionUpdateStatement.setString( idx++, key.getComboKeyId() );
			conversionUpdateStatement.setString( idx++, key.getComboKeyId() );
			conversionUpdateStatement.setString( idx++, key.getLabel() );
			conversionUpdateStatement.setString( idx++, key.getAccount() );
			conversionUpdateStatement.setString( idx++, key.getClearingName2() );
			conversionUpdateStatement.setString( idx++, key.getGroupName() );
			conversionUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Sets conversion to 1.0 and clears its NaN flag on every row in that currency, across all
	 * scenarios and all portfolios with that name.
	 */
	public void updateCurrencyConversion( String currency, String label )
	{
		try
		{
			if( currencyUpdateStatement == null )
			{
				currencyUpdateStatement = session.getConnection().prepareStatement(
								"UPDATE " + tableName + " SET conversion = 1.0, "
												+ "conversionIsNaN = NULL WHERE currency = ? "
												+ " AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)" );
			}
			int idx = 1;
			currencyUpdateStatement.setString( idx++, currency );
			currencyUpdateStatement.setString( idx++, label );
			currencyUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Updates a whole row at once, including size, conversion, fxPrimBeta and selected, which
	 * addPriceBatch leaves alone. A position without a row is not created: the UPDATE simply
	 * matches nothing, and insertPosition is the path that creates rows.
	 */
	public void updatePrices( ContractEntry row )
	{
		try
		{
			if( sizeUpdateStatement == null )
			{
				sizeUpdateStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET size = ? , price = ? , modelPrice = ? , frozenPrice = ?, closePrice = ?, lastPrice = ?, midPrice = ?, bidPrice = ?, askPrice = ?, underPrice = ? , primaryUnderPrice = ?, refPriceRatio = ?, value = ? , valueIsNaN = ? , avgCost = ? , avgCostIsNaN = ? , investmentValue = ?, " + "investmentValueIsNaN = ?, " + "pNl = ? , pNlIsNaN = ? , pNlDay = ? , pNlDayIsNaN = ? , pnlRealized = ? , pnlRealizedIsNaN = ? , " + "pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?"
								+ ", betapercontract = ?, betapercontractIsNaN = ?, adjustedBeta = ?, adjustedBetaIsNaN = ?, delta = ? , deltaIsNaN = ? , exposure = ? , exposureIsNaN = ? , " + "gamma = ? , gammaIsNaN = ? , vega = ? , vegaIsNaN = ? , theta = ? , thetaIsNaN = ? , ttm = ?, conversion = ? , conversionIsNaN = ? , deltaPc = ? ,deltaSpm = ? , gammaPc = ? , gammaSpm = ? ,futDelta = ? ,futDeltaIsNaN = ? ,histVol = ?,dynHistVol = ?, "
								+ "closeHistVol = ?,  levRetFact = ?, implVolatility = ?, markPriceIV = ?, VSIV = ?, optImplVolatility = ?, closeOptImplVolatility = ?, closeImplVolatility = ?, fxPrimBeta = ?, selected = ? "
								+ DbUtils.extraClause( getExtraAssignments() ) + "WHERE scenarioId = ? AND conId = ? " + COMBO_KEY_CLAUSE + " AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ? )" );
			}
			ComboPositionKey key = row.getRiskKey();
			int idx = 1;
			// Size is bound as a BigDecimal; the update trigger recomputes longShort from it.
			sizeUpdateStatement.setBigDecimal( idx++, row.getPositionSize() );
			RiskMeasureValue m = row.getRiskValue();
			DbUtils.setNullable( sizeUpdateStatement, idx++, Double.valueOf( m.doubleValue() ) );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getModelPrice() );
			if( row.getPositionSize() == null || row.getPositionSize().equals( BigDecimal.ZERO ) )
			{
				sizeUpdateStatement.setNull( idx++, Types.VARCHAR );
			}
			else
			{
				sizeUpdateStatement.setString( idx++, VMUtils.frozenIndicator( m ).toString() );
			}
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getLastPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPreviousPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getMidPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getBidPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getAskPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getUnderPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPrimaryUnderPrice() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getRefPriceRatio() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getValue() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getValueIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getAvgCost() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getAvgCostIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getInvestmentValue() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getInvestmentValueIsNaN() );
			if( row.isPnlNaN() )
			{
				DbUtils.setNullable( sizeUpdateStatement, idx++, Double.valueOf( Double.NaN ) );
			}
			else
			{
				DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPnl() );
			}
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPnlIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPnlDay() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, Boolean.valueOf( row.isPnlDayNaN() ) );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPnlRealized() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getPnlRealizedIsNaN() );
			idx = PnlColumnSupport.bindPnlValues( sizeUpdateStatement, row, idx );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getBetaPerContract() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getBetaPerContractIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getAdjustedBeta() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getAdjustedBetaIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getDelta() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getDeltaIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getExposure() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getExposureIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getGamma() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getGammaIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getVega() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getVegaIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getTheta() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getThetaIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getTtm() );
			// conversion
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getExposureValue() );
			// The conversion column receives getExposureValue just above, and conversionIsNaN
			// receives isExposureValid.
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.isExposureValid() );
			PcSpmGreeks impVols = row.getPcSpmGreeks();
			DbUtils.setNullable( sizeUpdateStatement, idx++, impVols.firstValue );
			DbUtils.setNullable( sizeUpdateStatement, idx++, impVols.secondValue );
			DbUtils.setNullable( sizeUpdateStatement, idx++, impVols.thirdValue );
			DbUtils.setNullable( sizeUpdateStatement, idx++, impVols.fourthValue );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getFutDelta() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getFutDeltaIsNaN() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getHistVol() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getDynHistVol() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getCloseHistVol() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getLevRetFact() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getImplVolatility() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getMarkPriceIV() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getVsiv() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getOptImplVolatility() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getCloseOptImplVolatility() );
			DbUtils.setNullable( sizeUpdateStatement, idx++, row.getCloseImplVolatility() );
			// fxPrimBeta is bound with setDouble, so this statement never writes NULL there,
			// unlike the nullable columns around it.
			sizeUpdateStatement.setDouble( idx++, row.getFxPrimBeta() );
			// selected gets 0.0 only for a selectable, non-empty position and NULL otherwise;
			// updateSelected later changes only the rows where it is not NULL.
			DbUtils.setNullable( sizeUpdateStatement, idx++, emptyPositionValue( row ) );
			idx = bindExtra( sizeUpdateStatement, row, idx );
			// Same order as the SQL: leg index for scenarioId, conId, the combo key twice, then
			// label, account, clearing name and group name for the portfolio subquery.
			sizeUpdateStatement.setInt( idx++, key.getLegIndex() );
			sizeUpdateStatement.setInt( idx++, key.getContractId().getConid() );
			sizeUpdateStatement.setString( idx++, key.getComboKeyId() );
			sizeUpdateStatement.setString( idx++, key.getComboKeyId() );
			sizeUpdateStatement.setString( idx++, key.getLabel() );
			sizeUpdateStatement.setString( idx++, key.getAccount() );
			sizeUpdateStatement.setString( idx++, key.getClearingName2() );
			sizeUpdateStatement.setString( idx++, key.getGroupName() );
			sizeUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Inserts the position instead of updating it; falls back to an update when the row already exists.
	 */
	public void insertPosition( ContractEntry row )
	{
		try
		{
			if( insertStatement == null )
			{
				String qms = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ";
				// Binds purely by column position. Three NULLs go to fid, longShort and
				// comboConid, which the identity column and the triggers fill. Then come 85
				// placeholders for conId through comboOrder (seven groups of ten plus fifteen),
				// and five NULLs for symbol, expiryForConAgg, futUnderIdForConAgg, futExpiry and
				// assetOrder, which the hierarchy trigger overwrites. The total of 93 equals the
				// CREATE TABLE column count; subclass placeholders follow.
				insertStatement = session.getConnection()
						.prepareStatement( "INSERT INTO " + tableName + " VALUES(NULL, NULL, NULL," + qms + qms + qms + qms + qms + qms + qms + "?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, ?, ?, ?, ?, ?, NULL, NULL, NULL, NULL, NULL " + DbUtils.extraClause( getExtraPlaceholders() )
								+ ")" );
			}
			int idx = 1;
			ComboPositionKey key = row.getRiskKey();
			insertStatement.setInt( idx++, key.getContractId().getConid() );
			insertStatement.setString( idx++, key.getComboKeyId() );

			BigDecimal psize = row.getPositionSize();
			// A size of exactly Double.MAX_VALUE is logged as invalid and stored as zero.
			if( psize != null && psize.doubleValue() == Double.MAX_VALUE )
			{
				// invalid position value
				LogWriter.Warn( this, "Invalid size value was reported for position", row.getRiskKey(), "given size", row.getPositionSize() );
				psize = BigDecimal.ZERO;
			}
			// If the driver rejects the BigDecimal, zero is bound instead, so the rest of the row
			// is still inserted.
			try
			{
				insertStatement.setBigDecimal( idx, psize );
			}
			catch( SQLException e )
			{
				LogWriter.Error( this, "Invalid size value was reported for position", row.getRiskKey(), "given size", psize );
				insertStatement.setBigDecimal( idx, BigDecimal.ZERO );
			}

			// Advanced once outside both branches, so either path uses exactly one placeholder for
			// size.
			++idx;
			// isComboLeg is NULL for a plain position and the database true flag for a combo leg.
			if( key.getComboKeyId() == null )
			{
				insertStatement.setNull( idx++, Types.CHAR );
			}
			else
			{
				insertStatement.setString( idx++, DbUtils.toDbFlag( true ) );
			}

			RiskMeasureValue m = row.getRiskValue();
			// A missing risk value stores NULL as price.
			DbUtils.setNullable( insertStatement, idx++, m == null ? null : Double.valueOf( m.doubleValue() ) );
			DbUtils.setNullable( insertStatement, idx++, row.getModelPrice() );
			if( row.getPositionSize() == null || row.getPositionSize().equals( BigDecimal.ZERO ) )
			{
				insertStatement.setNull( idx++, Types.VARCHAR );
			}
			else
			{
				insertStatement.setString( idx++, VMUtils.frozenIndicator( m ).toString() );
			}
			DbUtils.setNullable( insertStatement, idx++, row.getLastPrice() );
			DbUtils.setNullable( insertStatement, idx++, row.getPreviousPrice() );
			DbUtils.setNullable( insertStatement, idx++, row.getMidPrice() );
			DbUtils.setNullable( insertStatement, idx++, row.getBidPrice() );
			DbUtils.setNullable( insertStatement, idx++, row.getAskPrice() );
			// Currency is bound only on insert. updatePrices and addPriceBatch never change it,
			// while updateCurrencyConversion selects rows by it.
			DbUtils.setNullable( insertStatement, idx++, row.getCurrency() );
			DbUtils.setNullable( insertStatement, idx++, row.getUnderPrice() );
			DbUtils.setNullable( insertStatement, idx++, row.getPrimaryUnderPrice() );
			DbUtils.setNullable( insertStatement, idx++, row.getRefPriceRatio() );
			DbUtils.setNullable( insertStatement, idx++, row.getValue() );
			DbUtils.setNullable( insertStatement, idx++, row.getValueIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getAvgCost() );
			DbUtils.setNullable( insertStatement, idx++, row.getAvgCostIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getInvestmentValue() );
			DbUtils.setNullable( insertStatement, idx++, row.getInvestmentValueIsNaN() );
			// Same NaN substitution for pNl as in the update statements.
			if( row.isPnlNaN() )
			{
				DbUtils.setNullable( insertStatement, idx++, Double.valueOf( Double.NaN ) );
			}
			else
			{
				DbUtils.setNullable( insertStatement, idx++, row.getPnl() );
			}
			DbUtils.setNullable( insertStatement, idx++, row.getPnlIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getPnlDay() );
			DbUtils.setNullable( insertStatement, idx++, Boolean.valueOf( row.isPnlDayNaN() ) );
			DbUtils.setNullable( insertStatement, idx++, row.getPnlRealized() );
			DbUtils.setNullable( insertStatement, idx++, row.getPnlRealizedIsNaN() );
			idx = PnlColumnSupport.bindPnlValues( insertStatement, row, idx );
			DbUtils.setNullable( insertStatement, idx++, row.getBetaPerContract() );
			DbUtils.setNullable( insertStatement, idx++, row.getBetaPerContractIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getAdjustedBeta() );
			DbUtils.setNullable( insertStatement, idx++, row.getAdjustedBetaIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getDelta() );
			DbUtils.setNullable( insertStatement, idx++, row.getDeltaIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getExposure() );
			DbUtils.setNullable( insertStatement, idx++, row.getExposureIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, (Double) null );                    // totalConvDeltaDollarsForBeta
			DbUtils.setNullable( insertStatement, idx++, (Boolean) null );                // totalConvDeltaDollarsForBetaIsNaN
			DbUtils.setNullable( insertStatement, idx++, (Double) null );                    // totalConvDeltaForAvgBeta
			DbUtils.setNullable( insertStatement, idx++, (Boolean) null );                // totalConvDeltaForAvgBetaIsNaN
			DbUtils.setNullable( insertStatement, idx++, row.getGamma() );
			DbUtils.setNullable( insertStatement, idx++, row.getGammaIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getVega() );
			DbUtils.setNullable( insertStatement, idx++, row.getVegaIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getTheta() );
			DbUtils.setNullable( insertStatement, idx++, row.getThetaIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getTtm() );
			// varHolder starts at 0.0. updateVarHolder later sets it, and updateNullPrices resets
			// it to NULL.
			DbUtils.setNullable( insertStatement, idx++, Double.valueOf( 0.0 ) );
			insertStatement.setInt( idx++, row.getUnderId() );
			// scenarioId takes the key's leg index, the same value the update statements use to
			// find this row again.
			insertStatement.setInt( idx++, key.getLegIndex() );
			DbUtils.setNullable( insertStatement, idx++, row.getImplVolatility() );
			DbUtils.setNullable( insertStatement, idx++, row.getMarkPriceIV() );
			DbUtils.setNullable( insertStatement, idx++, row.getVsiv() );
			// conversion
			DbUtils.setNullable( insertStatement, idx++, row.getExposureValue() );
			// As in updatePrices, the exposure value and its validity fill conversion and
			// conversionIsNaN.
			DbUtils.setNullable( insertStatement, idx++, row.isExposureValid() );
			PcSpmGreeks impVols = row.getPcSpmGreeks();
			DbUtils.setNullable( insertStatement, idx++, impVols.firstValue );
			DbUtils.setNullable( insertStatement, idx++, impVols.secondValue );
			DbUtils.setNullable( insertStatement, idx++, impVols.thirdValue );
			DbUtils.setNullable( insertStatement, idx++, impVols.fourthValue );
			DbUtils.setNullable( insertStatement, idx++, row.getFutDelta() );
			DbUtils.setNullable( insertStatement, idx++, row.getFutDeltaIsNaN() );
			DbUtils.setNullable( insertStatement, idx++, row.getHistVol() );
			DbUtils.setNullable( insertStatement, idx++, row.getDynHistVol() );
			DbUtils.setNullable( insertStatement, idx++, row.getCloseHistVol() );
			// Order follows the table: optImplVolatility, closeOptImplVolatility and
			// closeImplVolatility come before levRetFact, unlike in the UPDATE statements.
			DbUtils.setNullable( insertStatement, idx++, row.getOptImplVolatility() );
			DbUtils.setNullable( insertStatement, idx++, row.getCloseOptImplVolatility() );
			DbUtils.setNullable( insertStatement, idx++, row.getCloseImplVolatility() );
			DbUtils.setNullable( insertStatement, idx++, row.getLevRetFact() );

			// pfId is resolved through ComboKeyLookup from the label and the key's session, then
			// primId and fxPrimBeta follow.
			insertStatement.setInt( idx++, ComboKeyLookup.getPortfolioId( session, key.getLabel(), key.getSession() ) );
			insertStatement.setInt( idx++, row.getPrimId() );
			insertStatement.setDouble( idx++, row.getFxPrimBeta() );

			int futUnderId = row.getFutUnderId();
			// A futUnderId of zero or below is stored as NULL: 0 gives NULL, while 512 is stored
			// as 512.
			if( futUnderId > 0 )
			{
				insertStatement.setInt( idx++, futUnderId );
			}
			else
			{
				insertStatement.setNull( idx++, Types.INTEGER );
			}
			// the flag columns in the database are char(1)
			insertStatement.setString( idx++, row.isLikeFuture() ? "1" : null );
			insertStatement.setString( idx++, row.isTransformedVolProduct() ? "1" : null );
			insertStatement.setString( idx++, row.isSkipVegaAdj() ? "1" : null );

			DbUtils.setNullable( insertStatement, idx++, emptyPositionValue( row ) );
			insertStatement.setLong( idx++, row.getComboOrder() );
			// bindExtra fills the subclass placeholders last, matching where getExtraPlaceholders
			// adds them at the end of VALUES.
			idx = bindExtra( insertStatement, row, idx );
			insertStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			// Detects a duplicate by searching the lower-cased driver message for "unique
			// constraint". That case re-sends the row through updatePrices; every other failure is
			// only logged.
			if( e.getMessage().toLowerCase().indexOf( "unique constraint" ) > -1 )
			{
				// the row already exists: update it instead
				updatePrices( row );
			}
			else
			{
				LogWriter.Error( this, e );
			}
		}
	}

	// value for the "selected" column: null for empty positions
	private static Double emptyPositionValue( ContractEntry entry )
	{
		// For an empty position the result is NULL, for a non-empty selectable one 0.0 (not
		// selected), and for a non-empty unselectable one NULL. A NULL here keeps the row out of
		// reach of updateSelected.
		if( entry.isEmptyPosition() )
		{
			return null;
		}
		return entry.isSelectable()? 0.0: null;
	}

	/**
	 * Resets a position to a state without size. size and most risk columns become NULL and pNl
	 * becomes 0. Only price, the price columns, day and realized P&L, the MTD/YTD group and
	 * conversion come from the entry, while modelPrice and frozenPrice are always NULL.
	 */
	public void updateNullPrices( BasicRiskEntry row )
	{
		try
		{
			if( nullPriceStatement == null )
			{
				nullPriceStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET size = NULL , price = ? , modelPrice = ? , frozenPrice = ? , closePrice = ? , lastPrice = ? , midPrice = ?, bidPrice = ?, askPrice = ?" + ", underPrice = ?, primaryUnderPrice = ?, refPriceRatio = NULL, value = NULL ," + " valueIsNaN = NULL , pNl = 0 , pNlIsNaN = NULL , pNlDay = ? , pNlDayIsNaN = ? , pnlRealized = ? , "
								+ "pnlRealizedIsNaN = ? , " + "pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" + ", betapercontract = NULL, betapercontractIsNaN = NULL, "
								+ "delta = NULL , deltaIsNaN = NULL , exposure = NULL , exposureIsNaN = NULL ," + " gamma = NULL , gammaIsNaN = NULL , vega = NULL ," + "vegaIsNaN = NULL , theta = NULL ," + "thetaIsNaN = NULL , implVolatility = NULL, markPriceIV = NULL, VSIV = NULL, varHolder = NULL, "
								+ "conversion = ? ," + "conversionIsNaN = ? ," + "deltaPc = NULL ,deltaSpm = NULL , gammaPc = NULL , gammaSpm = NULL , futDelta = NULL ,futDeltaIsNaN = NULL " + DbUtils.extraClause( getExtraAssignments() ) + "WHERE scenarioId = ? AND conId = ? " + COMBO_KEY_CLAUSE
								+ "AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ? )" );
			}

			int idx = 1;
			RiskMeasureValue m = row.getRiskValue();
			// m is dereferenced here, so the entry must carry a risk value.
			DbUtils.setNullable( nullPriceStatement, idx++, Double.valueOf( m.doubleValue() ) );
			DbUtils.setNullable( nullPriceStatement, idx++, (Double) null );
			nullPriceStatement.setNull( idx++, Types.VARCHAR );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getLastPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getPreviousPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getMidPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getBidPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getAskPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getUnderPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getPrimaryUnderPrice() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getPnlDay() );
			DbUtils.setNullable( nullPriceStatement, idx++, Boolean.valueOf( row.isPnlDayNaN() ) );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getPnlRealized() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getPnlRealizedIsNaN() );
			// Binds the pnlMtd to mtmYtdBase placeholders and returns the index where conversion
			// goes.
			idx = PnlColumnSupport.bindPnlValues( nullPriceStatement, row, idx );
			DbUtils.setNullable( nullPriceStatement, idx++, row.getExposureValue() );
			DbUtils.setNullable( nullPriceStatement, idx++, row.isExposureValid() );
			// The row is a BasicRiskEntry, so the BasicRiskEntry overload of bindExtra is chosen.
			idx = bindExtra( nullPriceStatement, row, idx );
			ComboPositionKey key = row.getRiskKey();
			nullPriceStatement.setInt( idx++, key.getLegIndex() );
			nullPriceStatement.setInt( idx++, key.getContractId().getConid() );
			nullPriceStatement.setString( idx++, key.getComboKeyId() );
			nullPriceStatement.setString( idx++, key.getComboKeyId() );
			nullPriceStatement.setString( idx++, key.getLabel() );
			nullPriceStatement.setString( idx++, key.getAccount() );
			nullPriceStatement.setString( idx++, key.getClearingName2() );
			nullPriceStatement.setString( idx++, key.getGroupName() );
			nullPriceStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Deletes every scenario row of one position. The pooled resource is refreshed even if the
	 * delete failed, because refresh runs outside the try.
	 */
	public void deleteByContract( ComboPositionKey key )
	{
		try
		{
			if( deleteContractStatement == null )
			{
				deleteContractStatement = session.getConnection().prepareStatement( "DELETE FROM " + tableName + " WHERE conId = ? " + COMBO_KEY_CLAUSE + "AND pfId IN " + "(SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)" );
			}
			deleteContractStatement.setInt( 1, key.getContractId().getConid() );
			deleteContractStatement.setString( 2, key.getComboKeyId() );
			deleteContractStatement.setString( 3, key.getComboKeyId() );
			deleteContractStatement.setString( 4, key.getLabel() );
			deleteContractStatement.setString( 5, key.getAccount() );
			deleteContractStatement.setString( 6, key.getClearingName2() );
			deleteContractStatement.setString( 7, key.getGroupName() );
			int cnt = deleteContractStatement.executeUpdate();
			// Logs the key together with the number of rows deleted.
			LogWriter.Info( this, key, cnt );

		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
		session.getPooledResource().refresh();
	}

	/**
	 * Returns the deleted row count, or -1 when the statement failed. The portfolio is matched by
	 * name only, so every account and model with that label loses its rows; the refresh runs in
	 * both cases.
	 */
	public int deletePositionsByPortfolio( String p )
	{
		int cnt = -1;
		try
		{
			if( deletePortfolioStatement == null )
			{
				deletePortfolioStatement = session.getConnection().prepareStatement( "DELETE FROM " + tableName + " WHERE pfId IN " + "(SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)" );
			}
			deletePortfolioStatement.setString( 1, p );
			cnt = deletePortfolioStatement.executeUpdate();

		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
		session.getPooledResource().refresh();
		return cnt;
	}

	/**
	 * Rewrites only the three P&L value and flag pairs, only in scenario 0, matching pfId by the
	 * numeric id from the pooled resource.
	 */
	public void updatePnl( BasicRiskEntry row )
	{
		try
		{
			if( pnlUpdateStatement == null )
			{
				// COMBO_KEY_CLAUSE also matches rows that have no combo key when the bound key is
				// null.
				pnlUpdateStatement = session.getConnection()
						.prepareStatement( "UPDATE " + tableName + " SET pNl = ? , pNlIsNaN = ?, pnlDay = ?, pnlDayIsNan = ?, pnlRealized = ?, pnlRealizedIsNaN = ? " + "WHERE conId = ? " + COMBO_KEY_CLAUSE + "AND scenarioId = 0" + " AND pfId = ? " );
			}
			int idx = 1;
			ComboPositionKey key = row.getRiskKey();
			DbUtils.setNullable( pnlUpdateStatement, idx++, row.getPnl() );
			DbUtils.setNullable( pnlUpdateStatement, idx++, row.getPnlIsNaN() );
			DbUtils.setNullable( pnlUpdateStatement, idx++, row.getPnlDay() );
			DbUtils.setNullable( pnlUpdateStatement, idx++, Boolean.valueOf( row.isPnlDayNaN() ) );
			DbUtils.setNullable( pnlUpdateStatement, idx++, row.getPnlRealized() );
			DbUtils.setNullable( pnlUpdateStatement, idx++, row.getPnlRealizedIsNaN() );
			pnlUpdateStatement.setInt( idx++, key.getContractId().getConid() );
			pnlUpdateStatement.setString( idx++, key.getComboKeyId() );
			pnlUpdateStatement.setString( idx++, key.getComboKeyId() );
			pnlUpdateStatement.setInt( idx++, session.getPooledResource().getPortfolioId( key.getLabel(), key.getSession() ) );
			pnlUpdateStatement.executeUpdate();

		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}
	
	/**
	 * Touches only scenario 0 and has no combo key condition, so every combo row of the contract
	 * in that portfolio gets the same MTD/YTD values.
	 */
	public void updateMtdYtd( ContractID cid, BasicRiskEntry row, String portfolio, AccountScope scope )
	{
		try
		{
			if( pnlMtdUpdateStatement == null )
			{
				pnlMtdUpdateStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET "
								+ "pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, "
								+ "mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?" 
								+ " WHERE conId = ? AND scenarioId = 0 AND pfId = ? ");
			}

			// bindPnlValues starts at placeholder 1 and returns the next index, which is used for
			// conId and pfId.
			int idx = PnlColumnSupport.bindPnlValues( pnlMtdUpdateStatement, row, 1 );
			pnlMtdUpdateStatement.setInt( idx++, cid.getConid() );
			pnlMtdUpdateStatement.setInt( idx++, session.getPooledResource().getPortfolioId( portfolio, scope ) );
			pnlMtdUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}
	
	/**
	 * Sets selected to 1.0 or 0.0 in every scenario row of the position. Rows whose selected is
	 * NULL (see emptyPositionValue) never change, and the portfolio is matched by name only.
	 */
	public void updateSelected( String comboKey, ContractID contractID, String label, boolean selected )
	{
		try
		{
			if( selectedUpdateStatement == null )
			{
				selectedUpdateStatement = session.getConnection().prepareStatement( "UPDATE " + tableName + " SET selected = ? WHERE conId = ? AND selected IS NOT NULL " 
							+ COMBO_KEY_CLAUSE + "AND " + "pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)" );
			}
			selectedUpdateStatement.setDouble( 1, selected? 1.0: 0.0 );
			selectedUpdateStatement.setInt( 2, contractID.getConid() );
			selectedUpdateStatement.setString( 3, comboKey );
			selectedUpdateStatement.setString( 4, comboKey );
			selectedUpdateStatement.setString( 5, label );
			selectedUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	// Moves the values that fail the "x = x + 1" test into the IsNaN flag columns.
	public void markNaNsForPortfolios( Set<String> accountFilters )
	{
		// Each entry is treated as a portfolio name, and one UPDATE runs per name.
		for( String filter : accountFilters )
		{
			markNaNs( filter );
		}
	}

	/**
	 * Sets each IsNaN flag to 'T' and nulls the value wherever the value equals itself plus one;
	 * elsewhere the value stays and the flag is reset to NULL. deltapc, deltaspm, gammapc and
	 * gammaspm have no flags and are only nulled; clearNaNs restores them from the delta and gamma
	 * flags.
	 */
	private void markNaNs( String portfolioName )
	{
		try
		{
			if( markNaNStatement == null )
			{
				// Every casewhen reads the row's old values, as in standard SQL UPDATE semantics,
				// so it does not matter whether a flag is assigned before or after its value.
				// Under IEEE arithmetic the test also holds for infinities and for very large
				// doubles such as 1e17, where adding 1 is lost to rounding, so these are flagged
				// too.
				String query = "update " + tableName + " set "
								+ "\tvalueIsNaN = casewhen(value = value + 1, 'T', null),"
								+ " \tvalue = casewhen(value = value + 1, null, value),"
								+ " \tconversionIsNaN = casewhen(conversion = conversion + 1, 'T', null),"
								+ " \tconversion = casewhen(conversion = conversion + 1, null, conversion),"
								+ " \tavgCostIsNaN = casewhen(avgCost = avgCost + 1, 'T', null),"
								+ " \tavgCost = casewhen(avgCost = avgCost + 1, null, avgCost),"
								+ " \tinvestmentValue = casewhen(investmentValue = investmentValue + 1, null, investmentValue),"
								+ " \tinvestmentValueIsNaN = casewhen(investmentValue = investmentValue + 1, 'T', null),"
								+ " \tpnlIsNaN = casewhen(pnl = pnl + 1, 'T', null),"
								+ " \tpnl = casewhen(pnl = pnl + 1, null, pnl),"
								+ " \tpnlDayIsNaN = casewhen(pnlDay = pnlDay + 1, 'T', null),"
								+ " \tpnlDay = casewhen(pnlDay = pnlDay + 1, null, pnlDay),"
								+ " \tpnlRealizedIsNaN = casewhen(pnlRealized = pnlRealized + 1, 'T', null),"
								+ " \tpnlRealized = casewhen(pnlRealized = pnlRealized + 1, null, pnlRealized),"
								+ " \tbetapercontractIsNaN = casewhen(betapercontract = betapercontract + 1, 'T', null),"
								+ " \tbetapercontract = casewhen(betapercontract = betapercontract + 1, null, betapercontract),"
								+ "    adjustedbetaIsNaN = casewhen(adjustedbeta = adjustedbeta + 1, 'T', null),"
								+ "    adjustedbeta = casewhen(adjustedbeta = adjustedbeta + 1, null, adjustedbeta),"
								+ " \tdeltaIsNaN = casewhen(delta = delta + 1, 'T', null),"
								+ " \tdelta = casewhen(delta = delta + 1, null, delta),"
								+ " \tdeltapc = casewhen(deltapc = deltapc + 1, null, deltapc),"
								+ " \tdeltaspm = casewhen(deltaspm = deltaspm + 1, null, deltaspm),"
								+ " \texposureIsNaN = casewhen(exposure = exposure + 1, 'T', null),"
								+ " \texposure = casewhen(exposure = exposure + 1, null, exposure),"
								+ " \tgammaIsNaN = casewhen(gamma = gamma + 1, 'T', null),"
								+ " \tgamma = casewhen(gamma = gamma + 1, null, gamma),"
								+ " \tgammapc = casewhen(gammapc = gammapc + 1, null, gammapc),"
								+ " \tgammaspm = casewhen(gammaspm = gammaspm + 1, null, gammaspm),"
								+ " \tvegaIsNaN = casewhen(vega = vega + 1, 'T', null),"
								+ " \tvega = casewhen(vega = vega + 1, null, vega),"
								+ " \tthetaIsNaN = casewhen(theta = theta + 1, 'T', null),"
								+ " \ttheta = casewhen(theta = theta + 1, null, theta),"
								+ " \tfutDeltaIsNaN = casewhen(futDelta = futDelta + 1, 'T', null),"
								+ " \tfutDelta = casewhen(futDelta = futDelta + 1, null, futDelta)"
								+ " where conid > 0 AND pfid in "
								+ "(select id from portfolio where portfolio = ?)";

				markNaNStatement = session.getConnection().prepareStatement( query );
			}

			// The conid > 0 condition skips the seed rows and the rows with negative conIds that
			// deletePortfolioRows handles.
			markNaNStatement.setString( 1, portfolioName );
			markNaNStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}

	}

	public void clearNaNsForPortfolios( Set<String> accountFilters )
	{
		for( String filter : accountFilters )
		{
			clearNaNs( filter );
		}
	}

	/**
	 * Undoes markNaNs for one portfolio. Every value whose flag is 'T' is replaced by sqrt(-1),
	 * the expression used for the NaN written back, and every flag is reset to NULL. deltapc and
	 * deltaspm follow deltaIsNaN, and gammapc and gammaspm follow gammaIsNaN.
	 */
	private void clearNaNs( String portfolioName )
	{
		try
		{
			if( clearNaNStatement == null )
			{
				// The flags are cleared after their values in the list, but each casewhen still
				// sees the old flag because the right-hand sides use the row as it was before the
				// update.
				String query = "update " + tableName + " set"
								+ "     value = casewhen(valueIsNaN = 'T', sqrt(-1), value),"
								+ "     valueIsNaN = null,"
								+ "     conversion = casewhen(conversionIsNaN = 'T', sqrt(-1), conversion),"
								+ "     conversionIsNaN = null,"
								+ "     avgCost = casewhen(avgCostIsNaN = 'T', sqrt(-1), avgCost),"
								+ "     avgCostIsNaN = null,"
								+ "     investmentValue = casewhen(investmentValueIsNaN = 'T', sqrt(-1), investmentValue),"
								+ "     investmentValueIsNaN = null,"
								+ "     pnl = casewhen(pnlIsNaN = 'T', sqrt(-1), pnl),"
								+ "     pnlIsNaN = null,"
								+ "     pnlDay = casewhen(pnlDayIsNaN = 'T', sqrt(-1), pnlDay),"
								+ "     pnlDayIsNaN = null,"
								+ "     pnlRealized = casewhen(pnlRealizedIsNaN = 'T', sqrt(-1), pnlRealized),"
								+ "     pnlRealizedIsNaN = null,"
								+ "     betapercontract = casewhen(betapercontractIsNaN = 'T', sqrt(-1), betapercontract),"
								+ "     betapercontractIsNaN = null,"
								+ "     adjustedbeta = casewhen(adjustedbetaIsNaN = 'T', sqrt(-1), adjustedbeta),"
								+ "     adjustedbetaIsNaN = null,"
								+ "     delta = casewhen(deltaIsNaN = 'T', sqrt(-1), delta),"
								+ "     deltapc = casewhen(deltaIsNaN = 'T', sqrt(-1), deltapc),"
								+ "     deltaspm = casewhen(deltaIsNaN = 'T', sqrt(-1), deltaspm),"
								+ "     deltaIsNaN = null,"
								+ "     exposure = casewhen(exposureIsNaN = 'T', sqrt(-1), exposure),"
								+ "     exposureIsNaN = null,"
								+ "     gamma = casewhen(gammaIsNaN = 'T', sqrt(-1), gamma),"
								+ "     gammapc = casewhen(gammaIsNaN = 'T', sqrt(-1), gammapc),"
								+ "     gammaspm = casewhen(gammaIsNaN = 'T', sqrt(-1), gammaspm),"
								+ "     gammaIsNaN = null,"
								+ "     vega = casewhen(vegaIsNaN = 'T', sqrt(-1), vega),"
								+ "     vegaIsNaN = null,"
								+ "     theta = casewhen(thetaIsNaN = 'T', sqrt(-1), theta),"
								+ "     thetaIsNaN = null,"
								+ "     futDelta = casewhen(futDeltaIsNaN = 'T', sqrt(-1), futDelta),"
								+ "     futDeltaIsNaN = null"
								+ " where conid > 0 AND pfid in "
								+ "(select id from portfolio where portfolio = ?)";

				clearNaNStatement = session.getConnection().prepareStatement( query );
			}
			clearNaNStatement.setString( 1, portfolioName );
			clearNaNStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Writes betapercontract for every positive-conId row of the portfolio. Contracts present in
	 * betaValues get their own value and flag through updateBeta, and all the others get NaN
	 * through updateBetaNaN.
	 */
	public void saveBetas( String portfolioName, Map<ContractID, BetaValue> betaValues )
	{
		// The list holds one entry per matching row, so a contract with several scenario or combo
		// rows appears, and is updated, more than once.
		List<ContractID> contractIds = selectContractIds( portfolioName );

		// The first map value decides the NaN display setting through isNanAllowed; with an empty
		// map, the portfolio's isNanAsZero setting is used instead.
		BetaValue refNanBeta = betaValues.isEmpty() ? null : betaValues.values().iterator().next();
		boolean showTempPlaceholder = refNanBeta == null? 
						isPortfolioFlagged( portfolioName ): refNanBeta.isNanAllowed();

		// For all con ids - if found in the beta map - saved there + the nan flag, if not - saved as nan + the flag
		for( ContractID contractId : contractIds )
		{
			if( betaValues.containsKey( contractId ) )
			{
				updateBeta( betaValues.get( contractId ) );
			}
			else
			{
				// without a reference beta there is no position key to use, so update by conId and portfolio
				if( refNanBeta == null )
				{
					updateBetaNaN( contractId, portfolioName, showTempPlaceholder );
				}
				else
				{
					// the missing contract's own rows get the NaN, with the template's setting
					updateBetaNaN( contractId, portfolioName, showTempPlaceholder );
				}
			}
		}
	}

	/**
	 * Returns the conIds of all positive-conId rows in every portfolio with that name, in result
	 * order and with duplicates. On failure it logs and returns an empty list, so saveBetas then
	 * updates nothing.
	 */
	private List<ContractID> selectContractIds( String portfolioName )
	{
		ResultSet rs = null;
		try
		{
			if( selectContractIdsStatement == null )
			{
				selectContractIdsStatement = session.getConnection().prepareStatement( "select conid from " + tableName + " where conid > 0 " + "AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? )" );
			}
			selectContractIdsStatement.setString( 1, portfolioName );
			selectContractIdsStatement.execute();

			List<ContractID> contractIDs = new ArrayList<>();
			rs = selectContractIdsStatement.getResultSet();

			while( rs.next() )
			{
				contractIDs.add( new ContractID( rs.getInt( 1 ) ) );
			}
			return contractIDs;
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
			return Collections.emptyList();
		}
		finally
		{
			// Closes the result set on both paths; the statement itself stays cached.
			DbUtils.close( rs );
		}
	}

	/**
	 * Reads the portfolio's isNanAsZero setting; a UserMessageException from the portfolio lookup
	 * yields false.
	 */
	private boolean isPortfolioFlagged( String portfolioName )
	{
		try
		{
			return VMUtils.getInstance().getPortfolio( portfolioName, false ).getSubscriptionController().isNanAsZero();
		}
		catch( UserMessageException ex )
		{
			// portfolio not found is tolerable here
			return false;
		}
	}

	/**
	 * Stores the beta value's getAdjustedBeta in betapercontract with its NaN flag, leaving the
	 * adjustedbeta column untouched. There is no scenarioId condition, so every scenario row of
	 * the position is updated.
	 */
	private void updateBeta( BetaValue beta )
	{
		try
		{
			if( betaUpdateStatement == null )
			{

				betaUpdateStatement = session.getConnection().prepareStatement(
								"update " + tableName + " set betapercontract = ?, betapercontractIsNaN = ? "
												+ "where conid = ? " + COMBO_KEY_CLAUSE + "AND pfid IN (SELECT id FROM " + "Portfolio"
												+ " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)" );
			}
			int idx = 1;
			DbUtils.setNullable( betaUpdateStatement, idx++, beta.getAdjustedBeta() );
			DbUtils.setNullable( betaUpdateStatement, idx++, beta.getBetaIsNaN() );
			ComboPositionKey posKey = beta.getContract();
			betaUpdateStatement.setInt( idx++, posKey.getContractId().getConid() );
			betaUpdateStatement.setString( idx++, posKey.getComboKeyId() );
			betaUpdateStatement.setString( idx++, posKey.getComboKeyId() );
			betaUpdateStatement.setString( idx++, posKey.getLabel() );
			betaUpdateStatement.setString( idx++, posKey.getAccount() );
			betaUpdateStatement.setString( idx++, posKey.getClearingName2() );
			betaUpdateStatement.setString( idx++, posKey.getGroupName() );
			betaUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Updates every row of the contract in every portfolio of that name. DbUtils.toDbValue and
	 * toDbNaNFlag turn NaN into the value and flag pair according to showTemporaryPlaceholder.
	 */
	private void updateBetaNaN( ContractID contractId, String portfolioName, boolean showTemporaryPlaceholder )
	{
		try
		{
			if( betaNaNUpdateStatement == null )
			{
				betaNaNUpdateStatement = session.getConnection().prepareStatement( "update " + tableName + " set " + "betapercontract = ?, betapercontractIsNaN = ? " + "where conid = ? " + "AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)" );
			}
			Double beta = DbUtils.toDbValue( Double.valueOf( Double.NaN ), showTemporaryPlaceholder );
			Boolean betaNan = DbUtils.toDbNaNFlag( Double.valueOf( Double.NaN ), showTemporaryPlaceholder );
			int idx = 1;
			DbUtils.setNullable( betaNaNUpdateStatement, idx++, beta );
			DbUtils.setNullable( betaNaNUpdateStatement, idx++, betaNan );
			betaNaNUpdateStatement.setInt( idx++, contractId.getConid() );
			betaNaNUpdateStatement.setString( idx++, portfolioName );
			betaNaNUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Subclass hook: getExtraColumns adds column definitions to CREATE TABLE. An override must
	 * stay aligned with getExtraPlaceholders, getExtraAssignments and both bindExtra overloads in
	 * count and order, or every bind after them shifts.
	 */
	protected String getExtraColumns()
	{
		return "";
	}

	/**
	 * VALUES entries appended to insertPosition, one per extra column and in the same order as the
	 * columns.
	 */
	protected String getExtraPlaceholders()
	{
		return "";
	}

	/**
	 * SET entries appended to addPriceBatch, updatePrices and updateNullPrices, placed before
	 * their WHERE clauses.
	 */
	protected String getExtraAssignments()
	{
		return "";
	}

	/**
	 * Binds subclass values for addPriceBatch, updatePrices and insertPosition, starting at idx
	 * and returning the next free index; the base version binds nothing.
	 */
	protected int bindExtra( PreparedStatement statement, ContractEntry row, int idx ) throws SQLException
	{
		return idx;
	}

	/**
	 * Overload chosen by updateNullPrices, whose row is a BasicRiskEntry; same rule for idx.
	 */
	protected int bindExtra( PreparedStatement statement, BasicRiskEntry row, int idx ) throws SQLException
	{
		return idx;
	}

	/**
	 * Empties the whole table, including the seed rows from createTable, which are not added back
	 * here.
	 */
	public void deleteAll()
	{
		try
		{
			if( deleteAllStatement == null )
			{
				deleteAllStatement = session.getConnection().prepareStatement( "delete from " + tableName );
			}
			deleteAllStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Runs only when the position summary feature is on. DbUtils.toDbValue and toDbNaNFlag convert
	 * each contract's position, and its SPX-adjusted counterpart, into value and flag pairs. These
	 * are bound with conId and the portfolio name into the SQL from
	 * PortfolioExposureSummary.updateBetaSql.
	 */
	public void updatePositions( Map<ContractID, Double> positions, Map<ContractID, Double> positionsSPX, String portfolio, boolean includeSPXBeta )
	{
		if( !FeatureFlags.isPositionSummaryEnabled() )
		{
			return;
		}

		try
		{
			if( positionUpdateStatement == null )
			{
				positionUpdateStatement = session.getConnection().prepareStatement( PortfolioExposureSummary.updateBetaSql( tableName ) );
			}

			for( Map.Entry<ContractID, Double> fixedEntry : positions.entrySet() )
			{
				// A failure for one contract is logged, and the loop moves on to the next; the
				// outer catch only sees a failure to prepare the statement.
				try
				{
					int idx = 1;

					Double position = fixedEntry.getValue();
					DbUtils.setNullable( positionUpdateStatement, idx++, DbUtils.toDbValue( position, includeSPXBeta ) );

					DbUtils.setNullable( positionUpdateStatement, idx++, DbUtils.toDbNaNFlag( position, includeSPXBeta ) );

					ContractID cid = fixedEntry.getKey();

					// positionsSPX may be null, and then the SPX pair is built from a null value
					// for every contract.
					Double spxAdjBetaPosition = positionsSPX == null? null: positionsSPX.get( cid );
					DbUtils.setNullable( positionUpdateStatement, idx++, DbUtils.toDbValue( spxAdjBetaPosition, includeSPXBeta ) );
					DbUtils.setNullable( positionUpdateStatement, idx++,
									DbUtils.toDbNaNFlag( spxAdjBetaPosition, includeSPXBeta ) );

					positionUpdateStatement.setInt( idx++, cid.getConid() );
					positionUpdateStatement.setString( idx++, portfolio );
					positionUpdateStatement.executeUpdate();
				}
				catch( SQLException e )
				{
					LogWriter.Error( this, e );
				}
			}
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Also gated by the feature flag. Reads the portfolio's two delta totals first, then writes
	 * the same totals into every row of every portfolio with that name.
	 */
	public void updateTotalConv( String portfolio )
	{
		if( !FeatureFlags.isPositionSummaryEnabled() )
		{
			return;
		}
		try
		{
			// If the select throws, the catch below logs it and no row is updated.
			TotalConvPair pair = selectByPortfolio( portfolio );
			OptionalValues totalConvDeltaDollarsForBeta = pair.deltaDollarsForBeta;
			OptionalValues totalConvDeltaForAvgBeta = pair.deltaForAvgBeta;

			if( totalConvUpdateStatement == null )
			{
				totalConvUpdateStatement = session.getConnection().prepareStatement( "update " + tableName + " set totalConvDeltaDollarsForBeta = ?, " + "totalConvDeltaDollarsForBetaIsNaN = ?, " + "totalConvDeltaForAvgBeta = ?, " + "totalConvDeltaForAvgBetaIsNaN = ? " + "where pfid IN ("
								+ "SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)" );
			}

			int idx = 1;
			DbUtils.setNullable( totalConvUpdateStatement, idx++, totalConvDeltaDollarsForBeta.amount );
			DbUtils.setNullable( totalConvUpdateStatement, idx++, totalConvDeltaDollarsForBeta.flag );
			DbUtils.setNullable( totalConvUpdateStatement, idx++, totalConvDeltaForAvgBeta.amount );
			DbUtils.setNullable( totalConvUpdateStatement, idx++, totalConvDeltaForAvgBeta.flag );
			totalConvUpdateStatement.setString( idx++, portfolio );

			totalConvUpdateStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			LogWriter.Error( this, e );
		}
	}

	/**
	 * Runs the summary query from PortfolioExposureSummary for the named portfolio and lets it
	 * read the pair, passing any SQLException to the caller. The result set is closed in finally,
	 * while the statement stays cached.
	 */
	private TotalConvPair selectByPortfolio( String portfolio ) throws SQLException
	{
		if( selectByPortfolioStatement == null )
		{
			selectByPortfolioStatement = session.getConnection().prepareStatement( PortfolioExposureSummary.deltaSummarySql( tableName ) );
		}

		selectByPortfolioStatement.setString( 1, portfolio );

		ResultSet res = null;
		try
		{
			res = selectByPortfolioStatement.executeQuery();

			return PortfolioExposureSummary.readTotalsPair( res );
		}
		finally
		{
			DbUtils.close( res );
		}
	}

	/**
	 * Calls updateVega for each contract; a failing contract only produces a warning, and the rest
	 * still run.
	 */
	public void savePositionValues( String portfolio, Map<ContractID, Double> positionPerContract )
	{
		for( Map.Entry<ContractID, Double> e : positionPerContract.entrySet() )
		{
			try
			{
				updateVega( portfolio, e.getKey(), e.getValue() );
			}
			catch( SQLException e1 )
			{
				LogWriter.Warn( this, e1 );
			}
		}
	}

	/**
	 * The database multiplies the value by each row's size: a value of 0.5 on a row of size 200
	 * stores vega 100, and a NULL size stores NULL. The flag comes from the value alone, not from
	 * the product.
	 */
	private void updateVega( String portfolio, ContractID cid, Double value ) throws SQLException
	{
		if( vegaUpdateStatement == null )
		{
			// Matches by conId and portfolio name only, so every scenario and combo row of the
			// contract is updated, each with its own size.
			vegaUpdateStatement = session.getConnection().prepareStatement( "update " + tableName + " set vega = ? * size, vegaisnan = ? " + "where conid = ? " + "AND pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? )" );
		}

		int idx = 1;
		DbUtils.setNullable( vegaUpdateStatement, idx++, value ); // vega * size
		DbUtils.setNullable( vegaUpdateStatement, idx++, Boolean.valueOf( DbUtils.isNaN( value ) ) );
		vegaUpdateStatement.setInt( idx++, cid.getConid() );
		vegaUpdateStatement.setString( idx++, portfolio );

		vegaUpdateStatement.executeUpdate();

	}
}
