/*
 * Keeps a SQL table of bond positions and their risk figures, with one row per contract and
 * portfolio, and writes to it through statements that are prepared lazily and cached in fields.
 * The first call to insertPosition, addPriceUpdateBatch or updatePosition goes through
 * ensureTableCreated, which builds the table with its indexes and triggers. Until that happens,
 * the delete, selection and NaN methods run no SQL while the sentinel is null. Portfolio rows are
 * found through a subquery on a Portfolio table, matched either by name alone or by name, account,
 * clearing and model. Whenever RiskUpdater.getSentinel() returns non-null, table creation is
 * skipped, and the insert and update statements are prepared again on each call instead of being
 * reused. markNaN and clearNaN work as a pair: the first moves selected double values of eleven
 * columns into 'T' flag columns and nulls, and the second writes sqrt(-1) back wherever a flag is
 * set and then clears the flags.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

public class BondRiskTable {

	/**
	 * Provides the connection used to prepare every statement, and the pooled resource that the
	 * delete methods mark as changed.
	 */
	private ConnectionSource database = null;

	/**
	 * Set only by ensureTableCreated and never cleared. While the sentinel is null, it gates
	 * deletePosition, deleteByPortfolio, updateSelected, deleteAll and both NaN passes.
	 */
	private boolean tableCreated = false;

	/**
	 * Each statement is prepared on first use and then reused, so the binding order in each method
	 * must keep matching the SQL text that the same method prepares.
	 */
	private PreparedStatement updatePositionStatement = null;
	private PreparedStatement insertPositionStatement = null;
	private PreparedStatement deleteByPortfolioStatement = null;
	private PreparedStatement deletePositionStatement = null;
	private PreparedStatement updatePricesStatement = null;
	private PreparedStatement updateSelectedStatement = null;

	/**
	 * The two NaN statements take a single portfolio-name parameter, and deleteAllStatement takes
	 * none.
	 */
	private PreparedStatement markNaNStatement = null;
	private PreparedStatement clearNaNStatement = null;
	private PreparedStatement deleteAllStatement = null;

	/**
	 * Does not touch the database; the table is created only on the first write.
	 */
	protected BondRiskTable(ConnectionSource db) {
		this.database = db;
	}




	/**
	 * Package-level static accessor for the connection source of a given table instance.
	 */
	static ConnectionSource getDatabase(BondRiskTable table) {
		return table.database;
	}

	/**
	 * Every statement, index and trigger in this class is built from this name, so all of them
	 * target the same table.
	 */
	private static String getRiskTableName() {
		return TableNames.Bond.getRiskTable();
	}




	/**
	 * Builds the DDL and passes it to DbUtils.recreateTable. Its only caller is
	 * ensureTableCreated, which runs it at most once per instance.
	 */
	private void createTable() {
		String name = getRiskTableName();
		// Passed to recreateTable ahead of the create statement, so a table already present under
		// this name is part of what gets rebuilt.
		String dropSql = "DROP TABLE IF EXISTS " + name;

		// suffix that keeps the index names unique
		long identity = Math.abs(hashCode() * System.currentTimeMillis());


		// insertPosition uses VALUES without a column list, so this column order is the parameter
		// order there. fid is an IDENTITY column filled by the database. longShort is NOT NULL but
		// is filled by the triggers below. Each CHAR(1) IsNaN column holds 'T' only between
		// markNaN and clearNaN.
		String sql = "CREATE TABLE " + name + " ("
				+ "fid IDENTITY not null, "
				+ "longShort VARCHAR(1) not null, "
				+ "conId INTEGER not null, "
				+ "issuerId VARCHAR(45) not null, "
				+ "price DOUBLE, "
				+ "closePrice DOUBLE, "
				+ "lastPrice DOUBLE, "
				+ "midPrice DOUBLE, "
				+ "bidPrice DOUBLE, "
				+ "askPrice DOUBLE, "
				+ "currency VARCHAR(45), "
				+ "conversion DOUBLE, "
				+ "conversionIsNaN CHAR(1) default null, "
				+ "value DOUBLE, "
				+ "valueIsNaN CHAR(1) default null, "
				+ "avgCost DOUBLE, "
				+ "avgCostIsNaN CHAR(1) default null, "
				+ "investmentValue DOUBLE, "
				+ "investmentValueIsNaN CHAR(1) default null, "
				+ "pNl DOUBLE, "
				+ "pnlIsNaN CHAR(1) default null, "
				+ "pnlDay DOUBLE, "
				+ "pnlDayIsNaN CHAR(1) default null, "
				+ "pnlRealized DOUBLE, "
				+ "pnlRealizedIsNaN CHAR(1) default null, "

				+ "pnlMtd DOUBLE, "
				+ "pnlMtdBase DOUBLE, "
				+ "pnlYtd DOUBLE, "
				+ "pnlYtdBase DOUBLE, "
				+ "mtmMtd DOUBLE, "
				+ "mtmMtdBase DOUBLE, "
				+ "mtmYtd DOUBLE, "
				+ "mtmYtdBase DOUBLE"

				+ ", size DOUBLE, "
				+ "faceValue DOUBLE, "
				+ "duration DOUBLE, "
				+ "durationIsNaN CHAR(1) default null, "
				+ "convexity DOUBLE, "
				+ "convexityIsNaN CHAR(1) default null, "
				+ "ai DOUBLE, "
				+ "dv01 DOUBLE, "
				+ "dv01IsNaN CHAR(1) default null, "
				+ "hedgeRatio10yr DOUBLE, "
				+ "hedgeRatio10yrIsNaN CHAR(1) default null, "

				+ "pfId INTEGER not null, "
				+ "selected DOUBLE"
				+ ") ";

		// This unique index on (conId, pfId) is what makes insertPosition fail for a position that
		// already exists, and insertPosition turns that failure into an update. Every index name
		// carries the identity suffix; for example, a product of 7 and 1000 gives bondRiskKey7000.
		String sqlUniqueKey = "CREATE UNIQUE INDEX bondRiskKey" + identity + " ON " + getRiskTableName() + "(conId,  pfId)";
		String indexConid = "CREATE INDEX bondRiskConId" + identity + " ON " + getRiskTableName() + "(conId)";
		// Serves the pfId IN (subquery) filter used by every update and delete in this class.
		String indexPort = "CREATE INDEX bondRiskPortfolio" + identity + " ON " + getRiskTableName() + "(pfId)";

		String indexUnderId = "CREATE INDEX bondRiskUnderId" + identity + " ON " + getRiskTableName() + "(issuerId)";
		String underIdConId = "CREATE INDEX bondRiskUnderIdPortfolio" + identity + " ON " + getRiskTableName() + "(issuerId, pfId)";

		// The triggers set longShort from LS(size) before each insert and before any update of
		// size, so callers never bind longShort. The trigger names end in the table name, not in
		// the identity suffix.
		String longShortTriggerIns = "CREATE TRIGGER trigInsLS_" + getRiskTableName() + " BEFORE INSERT ON " + getRiskTableName() + " REFERENCING NEW ROW AS N FOR EACH ROW BEGIN ATOMIC SET N.longShort = LS(N.size); END";
		String longShortTriggerUp = "CREATE TRIGGER trigUpLS_" + getRiskTableName() + " BEFORE UPDATE OF SIZE ON " + getRiskTableName() + " REFERENCING NEW ROW AS N FOR EACH ROW BEGIN ATOMIC SET N.longShort = LS(N.size); END";


		BondTableRefresher refresher = new BondTableRefresher(this);
		// Arguments in order: the drop statement, the create statement, five index statements,
		// then the two trigger statements.
		DbUtils.recreateTable(this, database, name, dropSql, refresher, sql, sqlUniqueKey, indexConid, indexPort, indexUnderId, underIdConId, longShortTriggerIns, longShortTriggerUp);
	}



	/**
	 * Synchronized, so concurrent first writers run createTable at most once per instance.
	 * tableCreated becomes true even when the sentinel is non-null, and in that case no table is
	 * built.
	 */
	private synchronized void ensureTableCreated() {
		if (RiskUpdater.getSentinel() == null && !tableCreated) {
			createTable();
		}
		tableCreated = true;
	}

	/**
	 * Deletes the row for one contract in the portfolio identified by label, account, clearing
	 * name and group name. These map to the portfolio, account, clearing and model columns. When
	 * the sentinel is null and the table was never created, no SQL runs.
	 */
	public void deletePosition(ComboPositionKey pos) {
		if (RiskUpdater.getSentinel() != null || tableCreated) {
			try {
				// When the sentinel is non-null, the cached statement is executed without being
				// prepared or bound here.
				if (RiskUpdater.getSentinel() == null) {
					if (deletePositionStatement == null) {
						deletePositionStatement = database.getConnection().prepareStatement("DELETE FROM " + getRiskTableName() + " WHERE conId = ? AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)");
					}
					deletePositionStatement.setInt(1, pos.getContractId().getConid());
					deletePositionStatement.setString(2, pos.getLabel());
					deletePositionStatement.setString(3, pos.getAccount());
					deletePositionStatement.setString(4, pos.getClearingName2());
					deletePositionStatement.setString(5, pos.getGroupName());
				}
				int cnt = deletePositionStatement.executeUpdate();
				// A count of 0 means no row matched the five keys, for example when the position
				// was never inserted. This is logged as a warning, not as an error.
				if (cnt == 0)
					LogWriter.Warn(this, "Unable to remove bond position", pos);
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}
			// Runs after every attempt, including one that threw.
			database.getPooledResource().markChanged();
		}
	}

	/**
	 * Adds a new row for the entry and creates the table first if needed. When a row with the same
	 * (conId, pfId) already exists, it calls updatePosition instead.
	 */
	public void insertPosition(BondRiskEntry entry) {
		ensureTableCreated();

		try {
			// With a non-null sentinel the statement is prepared again on every call. Otherwise
			// the cached one is reused.
			if (RiskUpdater.getSentinel() != null || insertPositionStatement == null) {
				// There are 46 values, in CREATE TABLE order. The first two are NULL, for fid and
				// longShort, and the remaining 44 are placeholders.
				insertPositionStatement = database.getConnection().prepareStatement("INSERT INTO " + getRiskTableName() + " VALUES("
						+ " NULL, NULL, "
						+ "?, " // conId
						+ "?, " // issuerId

						+ "?, "	// price
						+ "?, "	// close
						+ "?, " // last price
						+ "?, " // mid price
						+ "?, "	// bid price
						+ "?, "	// ask

						+ "?, "	// currency
						+ "?, "	// conversion
						+ "?, "	// conversionIsNaN
						+ "?, "	// position value
						+ "?, "	// valueIsNaN

						+ "?, "	// average cost
						+ "?, "	// avgCostIsNaN
						+ "?, "	// investmentValue
						+ "?, "	// investmentValue is nan
						+ "?, " // pnl
						+ "?, "	// pnl is nan
						+ "?, "	// PnlDay
						+ "?, "	// PnlDay is nan
						+ "?, "	// PnlRealized
						+ "?, "	// PnlRealized is nan

						+ "?, "	// PnlMTD
						+ "?, "	// PnlMTD_Base
						+ "?, "	// PnlYTD
						+ "?, "	// PnlYTD_Base
						+ "?, "	// MtmMTD
						+ "?, "	// MtmMTD_Base
						+ "?, "	// MtmYTD
						+ "?, "	// MtmYTD_Base

						+ "?, "	// position size
						+ "?, "	// face value
						+ "?, "	// duration
						+ "?, "	// duration is nan
						+ "?, "	// convexity
						+ "?, "	// convexity is nan
						+ "?, "	// ai
						+ "?, "	// dv01
						+ "?, "	// dv01 is nan
						+ "?, "	// hedgeRatio10yr
						+ "?, "	// hedgeRatio10yr is nan

						+ "?, "	// portfolio id
						+ "?)"); // selected
			}

			// col starts at 1, and each bind advances it, so the call order below must follow the
			// placeholder order above.
			int col = 1;
			insertPositionStatement.setInt(col++, entry.getContext().getContractId().getConid());
			// conId is bound directly from the entry's contract, while most other values go
			// through DbUtils.setNullable.
			insertPositionStatement.setString(col++, entry.getIssuerId());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getPrice());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getClosePrice());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getLastPrice());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getMidPrice());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getBidPrice());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getAskPrice());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getCurrency());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getConversion());
			// The IsNaN getters feed the CHAR(1) flag columns that sit next to each figure.
			DbUtils.setNullable(insertPositionStatement, col++, entry.getConversionIsNaN());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getValue());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getValueIsNaN());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getAvgCost());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getAvgCostIsNaN());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getInvestmentValue());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getInvestmentValueIsNaN());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getPnl());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getPnlIsNaN());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getPnlDay());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getPnlDayIsNaN());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getPnlRealized());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getPnlRealizedIsNaN());

			// The block of eight MTD and YTD placeholders starts at index 24. The returned index
			// must be 32, the size placeholder, or every later value lands one column off.
			col = PnlColumnSupport.bindPnlValues(insertPositionStatement, entry, col);


			// Binding size also fires the insert trigger that derives longShort from it.
			insertPositionStatement.setBigDecimal(col++, entry.getPositionSize());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getFaceValue());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getDuration());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getDurationIsNaN());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getConvexity());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getConvexityIsNaN());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getAi());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getDv01());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getDv01IsNaN());
			DbUtils.setNullable(insertPositionStatement, col++, entry.getHedgeRatio10yr());

			DbUtils.setNullable(insertPositionStatement, col++, entry.getHedgeRatio10yrIsNaN());

			// The pfId is looked up from the entry's label and session, not from the four
			// portfolio keys used by the update statements.
			insertPositionStatement.setInt(col++, ComboKeyLookup.getPortfolioId(database, entry.getContext().getLabel(), entry.getContext().getSession()));

			// New rows start with selected 0.0, not null, so updateSelected can change them.
			insertPositionStatement.setDouble(col++, 0);


			insertPositionStatement.execute();

		} catch (SQLException e) {
			// Falls back to updatePosition only when the sentinel is null and the message contains
			// "unique constraint" in any letter case. indexOf returns -1 when the text is absent,
			// so <= -1 means some other error, which is only logged.
			if (RiskUpdater.getSentinel() != null || e.getMessage().toLowerCase().indexOf("unique constraint") <= -1) {
				LogWriter.Error(this, e);
			} else {
				// Contract already exists; - update instead
				updatePosition(entry);
			}
		}
	}

	/**
	 * Queues an update of prices and risk figures for an existing row into a JDBC batch, and
	 * nothing is written until executeBatch. It never inserts, so a missing row just matches
	 * nothing. It leaves issuerId, faceValue, size and selected as they are.
	 */
	public void addPriceUpdateBatch(BondRiskEntry entry) {
		ensureTableCreated();
		try {
			if (RiskUpdater.getSentinel() != null || updatePricesStatement == null) {
				// Here value and valueIsNaN come after the MTD and YTD block, unlike in
				// updatePosition, and the bind calls below follow this order.
				updatePricesStatement = database.getConnection().prepareStatement("UPDATE " + getRiskTableName()
						+ " SET price = ?, closePrice = ?, lastPrice = ?, midPrice = ?, bidPrice = ?, askPrice = ?, conversion = ? "
						+ ", conversionIsNaN = ? "
						+ ", avgCost = ? "
						+ ", avgCostIsNaN = ? "
						+ ", investmentValue = ?"
						+ ", investmentValueIsNaN = ?"
						+ ", pNl = ?"
						+ ", pNlIsNaN = ? "
						+ ", pnlDay = ? "
						+ ", pnlDayIsNaN = ? "
						+ ", pnlRealized = ? "
						+ ", pnlRealizedIsNaN = ? "

						+ ",  pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?"

						+ ", value = ? "
						+ ", valueIsNaN = ? "
						+ ", duration = ? "
						+ ", durationIsNaN = ?"
						+ ", convexity = ? "
						+ ", convexityIsNaN = ? "
						+ ", ai = ? "
						+ ", dv01 = ? "
						+ ", dv01IsNaN = ? "
						+ ", hedgeRatio10yr = ? "
						+ ", hedgeRatio10yrIsNaN = ? "
						+ " WHERE conId = ? AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)");
			}

			int col = 1;

			DbUtils.setNullable(updatePricesStatement, col++, entry.getPrice());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getClosePrice());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getLastPrice());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getMidPrice());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getBidPrice());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getAskPrice());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getConversion());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getConversionIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getAvgCost());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getAvgCostIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getInvestmentValue());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getInvestmentValueIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getPnl());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getPnlIsNaN());

			DbUtils.setNullable(updatePricesStatement, col++, entry.getPnlDay());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getPnlDayIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getPnlRealized());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getPnlRealizedIsNaN());

			// Called with col at 19, so it should return 27 for the value placeholder.
			col = PnlColumnSupport.bindPnlValues(updatePricesStatement, entry, col);

			DbUtils.setNullable(updatePricesStatement, col++, entry.getValue());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getValueIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getDuration());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getDurationIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getConvexity());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getConvexityIsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getAi());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getDv01());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getDv01IsNaN());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getHedgeRatio10yr());
			DbUtils.setNullable(updatePricesStatement, col++, entry.getHedgeRatio10yrIsNaN());

			// The last five parameters pick the row by conId and the four portfolio keys, the same
			// keys deletePosition uses.
			final ComboPositionKey key = entry.getContext();
			updatePricesStatement.setInt(col++, key.getContractId().getConid());
			updatePricesStatement.setString(col++, key.getLabel());
			updatePricesStatement.setString(col++, key.getAccount());
			updatePricesStatement.setString(col++, key.getClearingName2());
			updatePricesStatement.setString(col++, key.getGroupName());

			// Parameters are copied into the batch here, so the same statement can be bound again
			// for the next entry.
			updatePricesStatement.addBatch();
		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}

	// runs the price updates collected by addPriceUpdateBatch
	public void executeBatch() {

		// Sends everything addPriceUpdateBatch queued on the current statement. The per-row counts
		// are ignored, and SQL errors are only logged.
		if (updatePricesStatement != null || RiskUpdater.getSentinel() != null) {
			try {
				updatePricesStatement.executeBatch();
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}
		}
	}

	/**
	 * Rewrites every mutable column of an existing row, including issuerId, faceValue, size and
	 * selected. Rewriting size refires the longShort trigger. This is also the path insertPosition
	 * takes on a duplicate key.
	 */
	public void updatePosition(BondRiskEntry entry) {
		ensureTableCreated();
		try {
			if (RiskUpdater.getSentinel() != null || updatePositionStatement == null) {
				updatePositionStatement = database.getConnection().prepareStatement("UPDATE " + getRiskTableName()
						+ " SET price = ?, closePrice = ?, lastPrice = ?, midPrice = ?, bidPrice = ?, askPrice = ?, conversion = ? "
						+ ", conversionIsNaN = ? "
						+ ", value = ? "
						+ ", valueIsNaN = ? "
						+ ", avgCost = ? "
						+ ", avgCostIsNaN = ? "
						+ ", investmentValue = ?"
						+ ", investmentValueIsNaN = ?"
						+ ", pNl = ? "
						+ ", pNlIsNaN = ? "
						+ ", pnlDay = ? "
						+ ", pnlDayIsNaN = ? "
						+ ", pnlRealized = ? "
						+ ", pnlRealizedIsNaN = ? "

						+ ", pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?"

						+ ", duration = ? "
						+ ", durationIsNaN = ? "
						+ ", convexity = ? "
						+ ", convexityIsNaN = ? "
						+ ", ai = ? "
						+ ", dv01 = ? "
						+ ", dv01IsNaN = ? "
						+ ", hedgeRatio10yr = ? "
						+ ", hedgeRatio10yrIsNaN = ? "

						+ ", issuerId = ? "
						+ ", faceValue = ? "
						+ ", size = ? "
						+ ",selected = ?"

						+ " WHERE conId = ? AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)");
			}


			int col = 1;

			DbUtils.setNullable(updatePositionStatement, col++, entry.getPrice());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getClosePrice());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getLastPrice());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getMidPrice());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getBidPrice());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getAskPrice());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getConversion());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getConversionIsNaN());

			DbUtils.setNullable(updatePositionStatement, col++, entry.getValue());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getValueIsNaN());

			DbUtils.setNullable(updatePositionStatement, col++, entry.getAvgCost());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getAvgCostIsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getInvestmentValue());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getInvestmentValueIsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getPnl());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getPnlIsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getPnlDay());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getPnlDayIsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getPnlRealized());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getPnlRealizedIsNaN());

			// Called with col at 21, so it should return 29, the duration placeholder.
			col = PnlColumnSupport.bindPnlValues(updatePositionStatement, entry, col);


			DbUtils.setNullable(updatePositionStatement, col++, entry.getDuration());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getDurationIsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getConvexity());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getConvexityIsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getAi());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getDv01());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getDv01IsNaN());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getHedgeRatio10yr());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getHedgeRatio10yrIsNaN());

			updatePositionStatement.setString(col++, entry.getIssuerId());
			DbUtils.setNullable(updatePositionStatement, col++, entry.getFaceValue());
			updatePositionStatement.setBigDecimal(col++, entry.getPositionSize());
			// selected becomes null for an empty position and 0.0 otherwise. updateSelected only
			// touches rows whose selected is not null, so an emptied position cannot be selected.
			// Any earlier selection of a non-empty one is reset to 0.
			DbUtils.setNullable(updatePositionStatement, col++, entry.isEmptyPosition() ? null : 0.0);// when empty - never selected

			final ComboPositionKey key = entry.getContext();
			updatePositionStatement.setInt(col++, key.getContractId().getConid());
			updatePositionStatement.setString(col++, key.getLabel());
			updatePositionStatement.setString(col++, key.getAccount());
			updatePositionStatement.setString(col++, key.getClearingName2());
			updatePositionStatement.setString(col++, key.getGroupName());
			// The update count is ignored, so a key with no row changes nothing and logs nothing.
			updatePositionStatement.executeUpdate();

		} catch (SQLException ex) {
			LogWriter.Error(this, ex);
		}
	}


	/**
	 * Deletes the rows of every portfolio with this name, across all accounts, clearings and
	 * models. It returns the deleted row count, or -1 when the table was never created or the
	 * delete threw. With a non-null sentinel it runs no SQL and returns 1 or 0, depending on
	 * tableCreated.
	 */
	public int deleteByPortfolio(String portfolioName) {
		int cnt = -1;
		if (RiskUpdater.getSentinel() != null) {
			return tableCreated ? 1 : 0;
		}
		if (tableCreated) {
			try {
				if (deleteByPortfolioStatement == null) {
					deleteByPortfolioStatement = database.getConnection().prepareStatement("DELETE FROM " + getRiskTableName() + " WHERE pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)");
				}
				deleteByPortfolioStatement.setString(1, portfolioName);
				cnt = deleteByPortfolioStatement.executeUpdate();
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}

			// Marked as changed even when the delete threw, but not when the table was never
			// created.
			database.getPooledResource().markChanged();
		}

		return cnt;
	}


	/**
	 * Sets selected to 1.0 or 0.0 for the contract in every portfolio with the given name. Rows
	 * whose selected is null are left as they are.
	 */
	public void updateSelected(ContractID conId, String portfolioName, boolean isSelected) {
		if (RiskUpdater.getSentinel() != null || tableCreated) {
			try {
				// With a non-null sentinel, the cached statement is bound and run without being
				// prepared here.
				if (RiskUpdater.getSentinel() == null && updateSelectedStatement == null) {
					updateSelectedStatement = database.getConnection().prepareStatement("UPDATE " + getRiskTableName() + " SET selected = ? WHERE conId = ? AND selected IS NOT NULL AND pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)");
				}

				updateSelectedStatement.setDouble(1, isSelected? 1.0 : 0.0);
				updateSelectedStatement.setInt(2, conId.getConid());
				updateSelectedStatement.setString(3, portfolioName);
				updateSelectedStatement.executeUpdate();
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}
		}
	}


	/**
	 * Runs the mark pass once per portfolio name, and stops after the first name when the sentinel
	 * is non-null. An empty set runs nothing.
	 */
	public void markNaN(Set<String> modifiedPorts) {
		for (final String portKey : modifiedPorts) {
			markNaNForPortfolio(portKey);
			if (RiskUpdater.getSentinel() != null) {
				break;
			}
		}
	}

	/**
	 * Covers only rows with conid > 0 in portfolios with the given name.
	 */
	private void markNaNForPortfolio(String portKey) {
		if (RiskUpdater.getSentinel() != null || tableCreated) {
			try {
				if (RiskUpdater.getSentinel() == null) {
					if (markNaNStatement == null) {
						// For each of eleven columns, a value equal to itself plus one sets the
						// flag to 'T' and the column to null; any other value keeps its value and
						// gets a null flag. For example, duration 5.0 is compared with 6.0, so it
						// stays 5.0 with durationIsNaN null. A null column compares as unknown, so
						// it also keeps null and gets a null flag. The value assignments never
						// read the flags, so the order of each pair does not matter here.
						markNaNStatement = database.getConnection().prepareStatement("update " + getRiskTableName()
								+ " set "
								// value
								+ "\t valueIsNaN = casewhen(value = value + 1, 'T', null), "
								+ "\t value = casewhen(value = value + 1, null, value), "

								// conversion
								+ "\t conversionIsNaN = casewhen(conversion = conversion + 1, 'T', null), "
								+ "\t conversion = casewhen(conversion = conversion + 1, null, conversion), "

								// avgCost
								+ "\t avgCostIsNaN = casewhen(avgCost = avgCost + 1, 'T', null), "
								+ "\t avgCost = casewhen(avgCost = avgCost + 1, null, avgCost), "

								+ "\t investmentValue = casewhen(investmentValue = investmentValue + 1, null, investmentValue), "
								+ "\t investmentValueIsNaN = casewhen(investmentValue = investmentValue + 1, 'T', null), "

								+ "    pnlIsNaN = casewhen(pnl = pnl + 1, 'T', null), "
								+ "    pnl = casewhen(pnl = pnl + 1, null, pnl), "

								+ "    pnlDayIsNaN = casewhen(pnlDay = pnlDay + 1, 'T', null), "
								+ "    pnlDay = casewhen(pnlDay = pnlDay + 1, null, pnlDay), "

								+ "    pnlRealizedIsNaN = casewhen(pnlRealized = pnlRealized + 1, 'T', null), "
								+ "    pnlRealized = casewhen(pnlRealized = pnlRealized + 1, null, pnlRealized), "

								+ "    durationIsNaN = casewhen(duration = duration + 1, 'T', null), "
								+ "    duration = casewhen(duration = duration + 1, null, duration), "

								+ "    convexityIsNaN = casewhen(convexity = convexity + 1, 'T', null), "
								+ "    convexity = casewhen(convexity = convexity + 1, null, convexity), "

								+ "    dv01IsNaN = casewhen(dv01 = dv01 + 1, 'T', null), "
								+ "    dv01 = casewhen(dv01 = dv01 + 1, null, dv01), "

								+ "    hedgeRatio10yrIsNaN = casewhen(hedgeRatio10yr = hedgeRatio10yr + 1, 'T', null), "
								+ "    hedgeRatio10yr = casewhen(hedgeRatio10yr = hedgeRatio10yr + 1, null, hedgeRatio10yr)"

								+ " where conid > 0"
								+ " AND pfid in (select id from portfolio where portfolio = ?)");
					}

					markNaNStatement.setString(1, portKey);
				}
				markNaNStatement.executeUpdate();
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}
		}

	}


	/**
	 * Runs the restore pass once per portfolio name, and stops after the first name when the
	 * sentinel is non-null.
	 */
	public void clearNaN(Set<String> modifiedPorts) {
		for (final String portKey : modifiedPorts) {
			clearNaNForPortfolio(portKey);
			if (RiskUpdater.getSentinel() != null) {
				break;
			}
		}
	}


	/**
	 * Undoes markNaNForPortfolio for the same eleven columns. The price, size and MTD and YTD
	 * columns are not touched by either pass.
	 */
	private void clearNaNForPortfolio(String portKey) {
		if (RiskUpdater.getSentinel() != null || tableCreated) {
			try {
				if (RiskUpdater.getSentinel() == null) {
					if (clearNaNStatement == null) {
						// Every flag is set to null, and a column whose flag was 'T' gets
						// sqrt(-1), which is NaN in IEEE double arithmetic. Most pairs list the
						// flag reset first. That works only because, under standard SQL update
						// semantics, every right-hand side reads the row as it was before the
						// update, so the test still sees 'T'.
						clearNaNStatement = database.getConnection().prepareStatement("update " + getRiskTableName()
								+ " set "
								// value
								+ "    valueIsNaN = null, "
								+ "    value = casewhen(valueIsNaN = 'T', sqrt(-1), value), "

								// conversion
								+ "    conversionIsNaN = null, "
								+ "    conversion = casewhen(conversionIsNaN = 'T', sqrt(-1), conversion), "

								// avgCost
								+ "    avgCostIsNaN = null, "
								+ "    avgCost = casewhen(avgCostIsNaN = 'T', sqrt(-1), avgCost), "

								+ "    investmentValue = casewhen(investmentValueIsNaN = 'T', sqrt(-1), investmentValue), "
								+ "    investmentValueIsNaN = null, "

								+ "    pnlIsNaN = null, "
								+ "    pnl = casewhen(pnlIsNaN = 'T', sqrt(-1), pnl), "

								+ "    pnlDayIsNaN = null, "
								+ "    pnlDay = casewhen(pnlDayIsNaN = 'T', sqrt(-1), pnlDay), "

								+ "    pnlRealizedIsNaN = null, "
								+ "    pnlRealized = casewhen(pnlRealizedIsNaN = 'T', sqrt(-1), pnlRealized), "

								+ "    durationIsNaN = null, "
								+ "    duration = casewhen(durationIsNaN = 'T', sqrt(-1), duration), "

								+ "    convexityIsNaN = null, "
								+ "    convexity = casewhen(convexityIsNaN = 'T', sqrt(-1), convexity), "

								+ "    dv01IsNaN = null, "
								+ "    dv01 = casewhen(dv01IsNaN = 'T', sqrt(-1), dv01), "

								+ "    hedgeRatio10yrIsNaN = null, "
								+ "    hedgeRatio10yr = casewhen(hedgeRatio10yrIsNaN = 'T', sqrt(-1), hedgeRatio10yr)"

								+ " where conid > 0"
								+ " AND pfid in (select id from portfolio where portfolio = ?)");
					}

					clearNaNStatement.setString(1, portKey);
				}
				clearNaNStatement.executeUpdate();
			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			}
		}
	}


	/**
	 * @return the tableCreated
	 */
	public synchronized boolean isTableCreated() {
		// Synchronized like ensureTableCreated, so a reader sees the flag only after any creation
		// in progress has finished.
		return tableCreated;
	}


	/**
	 * Removes every row but keeps the table. It runs nothing if the table was never created while
	 * the sentinel is null. Unlike the other deletes, it does not mark the pooled resource as
	 * changed.
	 */
	public void deleteAll() {
		if (RiskUpdater.getSentinel() != null || tableCreated) {
			try {
				if (RiskUpdater.getSentinel() == null && deleteAllStatement == null) {
					deleteAllStatement = database.getConnection().prepareStatement("DELETE FROM " + getRiskTableName());
				}
				deleteAllStatement.executeUpdate();


			} catch (SQLException ex) {
				LogWriter.Error(this, ex);
			} 
		}
	}

}
