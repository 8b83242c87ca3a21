/*
 * Keeps one row per bond position and portfolio in a relational table, and writes each position's
 * prices, P&L and bond risk figures into it. The table is created on the first write through
 * ensureTable, and each SQL statement is prepared once, kept in a field and bound again on each
 * call. Writes go three ways: insertPosition adds a row and falls back to updatePosition when the
 * unique key already exists, queueUpdate adds rows to a JDBC batch that executeBatch runs, and the
 * delete methods refresh the provider's contract source afterwards. markNaNsForPortfolios and
 * restoreNaNsForPortfolios work as a pair: the first moves flagged values into IsNaN marker
 * columns and nulls them, and the second puts NaN back and clears the markers. Most methods check
 * the RiskDatabase isChecking or isSkipChecks flags, and each of them logs an SQLException rather
 * than throwing it.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

/**
 * Data access for the bond risk table. Only ensureTable and isTableCreated are synchronized. Each
 * cached statement is one shared object per kind of operation, so binding and executing a
 * statement happen on the same instance across calls.
 */
public class BondRiskDao {
	/**
	 * Used in the DDL and in most SQL strings. The NaN mark and restore statements spell the table
	 * name out directly.
	 */
	public static final String TABLE_NAME = "BondRisk";
	
	/**
	 * Supplies the connection for every prepared statement and the contract source refreshed after
	 * deletes. getDatabase also reads it.
	 */
	private ConnectionProvider database = null;
	/**
	 * Set by ensureTable. Delete, selection and NaN methods return early while it is false, unless
	 * checks are skipped.
	 */
	private boolean tableCreated = false;

	// full UPDATE statement
	private PreparedStatement fullUpdateStatement = null;

	// INSERT / DELETE statements
	private PreparedStatement insertStatement = null;
	private PreparedStatement deleteByPortfolioStatement = null;
	private PreparedStatement deletePositionStatement = null;

	// batch UPDATE statement
	private PreparedStatement batchUpdateStatement = null;

	// Selected field UPDATE statement
	private PreparedStatement selectedUpdateStatement = null;

	// mark NaN values statement
	private PreparedStatement markNaNStatement = null;

	// restore NaN values statement
	private PreparedStatement restoreNaNStatement = null;

	/**
	 * Cached statement that empties the whole table. It is prepared only while checks are not
	 * skipped.
	 */
	private PreparedStatement deleteAllStatement = null;

	/**
	 * Constructor.
	 * @param db database provider
	 */
	protected BondRiskDao(ConnectionProvider db) {
		// Stores the provider only; no table or statement is created here.
		database = db;
	}

	private void createTable() {
		// The int hashCode is widened to long before the multiplication, so the product is a long.
		// The absolute value is appended to each index name, so index names differ from one table
		// creation to the next.
		long uid = Math.abs(hashCode() * System.currentTimeMillis());  // unique suffix for index names
		// The table is dropped first so that creation starts from an empty table with the column
		// layout below.
		String dropSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		// fid is an identity column and longShort is filled by the triggers, which is why inserts
		// pass NULL for both. Each column with an IsNaN companion can have its value parked in
		// that flag column by markNaNsForPortfolio. selected is nullable on purpose;
		// updateSelected skips rows where it is null.
		String tableSql = "CREATE TABLE " + TABLE_NAME + " (" +
												"fid IDENTITY not null, " +
												"longShort VARCHAR(1) not null, " +
												"conId INTEGER not null, " +
												"issuerId VARCHAR(45) not null, " +
												"price DOUBLE, " +
												"closePrice DOUBLE, " +
												"currency VARCHAR(45), " +								
												"conversion DOUBLE, conversionIsNaN CHAR(1) default null, " +
												"value DOUBLE, valueIsNaN CHAR(1) default null, " +
												"avgCost DOUBLE, avgCostIsNaN CHAR(1) default null, " +
												"investmentValue DOUBLE, investmentValueIsNaN CHAR(1) default null, " +
												"pNl DOUBLE, pnlIsNaN CHAR(1) default null, " +
												"pnlDay DOUBLE, pnlDayIsNaN CHAR(1) default null, " +
												"pnlRealized DOUBLE, pnlRealizedIsNaN CHAR(1) default null, " +
												"pnlMtd DOUBLE, pnlMtdBase DOUBLE, pnlYtd DOUBLE, pnlYtdBase DOUBLE, " +
												"mtmMtd DOUBLE, mtmMtdBase DOUBLE, mtmYtd DOUBLE, mtmYtdBase DOUBLE, " +
												"size DOUBLE, faceValue DOUBLE, " +
												"duration DOUBLE, durationIsNaN CHAR(1) default null, " +
												"convexity DOUBLE, convexityIsNaN CHAR(1) default null, " +
												"ai DOUBLE, " +
												"dv01 DOUBLE, dv01IsNaN CHAR(1) default null, " +
												"hedgeRatio10yr DOUBLE, hedgeRatio10yrIsNaN CHAR(1) default null, " +
												"pfId INTEGER not null, " +
												"selected DOUBLE) ";

		// The unique key on (conId, pfId) raises the "unique constraint" error that insertPosition
		// catches and turns into a full update.
		String contractKey = "CREATE UNIQUE INDEX bondRiskKey" + uid + " ON " + TABLE_NAME + "(conId,  pfId)";
		// Indexes on conId, pfId, issuerId and issuerId with pfId back the WHERE clauses and
		// subqueries used by the statements below.
		String conidIndex = "CREATE INDEX bondRiskConId" + uid + " ON " + TABLE_NAME + "(conId)";
		String pfIndex = "CREATE INDEX bondRiskPortfolio" + uid + " ON " + TABLE_NAME + "(pfId)";
		String underIndex = "CREATE INDEX bondRiskUnderId" + uid + " ON " + TABLE_NAME + "(issuerId)";
		String underPfIndex = "CREATE INDEX bondRiskUnderIdPortfolio" + uid + " ON " + TABLE_NAME + "(issuerId, pfId)";
        // Before each insert, longShort is set from the database function LS applied to the new
        // row's size.
        String insertTrigger = "CREATE TRIGGER trigInsLS_" + TABLE_NAME + " BEFORE INSERT ON " + TABLE_NAME  + " REFERENCING NEW ROW AS N FOR EACH ROW BEGIN ATOMIC SET N.longShort = LS(N.size); END";
        // This trigger fires only when the size column is updated. updatePosition sets size, so it
        // recomputes longShort; queueUpdate does not set size, so it leaves longShort unchanged.
        String updateTrigger = "CREATE TRIGGER trigUpLS_" + TABLE_NAME + " BEFORE UPDATE OF SIZE ON " + TABLE_NAME  + " REFERENCING NEW ROW AS N FOR EACH ROW BEGIN ATOMIC SET N.longShort = LS(N.size); END";

	// The DDL strings, the drop statement and a BondTableTask built on this DAO are handed
	// together to DbUtils.initializeTable.
	BondTableTask task = new BondTableTask(this);
		DbUtils.initializeTable(this, database, TABLE_NAME, dropSql, task, tableSql, contractKey, conidIndex, pfIndex, underIndex, underPfIndex, insertTrigger, updateTrigger);
	}

	/**
	 * While checking is on, the table is created only on the first call; later calls see
	 * tableCreated and return. When checking is off, no DDL runs, but tableCreated is still set to
	 * true. The method is synchronized so two first callers cannot both create the table.
	 */
	private synchronized void ensureTable() {
		if (RiskDatabase.isChecking()) {
			if (tableCreated) return;
			createTable();
		}
		tableCreated = true;
	}

    /**
     * Delete position associated with a contract and a portfolio.
     * @param key position key
     */
	public void deletePosition(RiskKey key) {
		// Without skipped checks, nothing is deleted until a write has marked the table as
		// created.
		if (!RiskDatabase.isSkipChecks() && !tableCreated) return;
		
		int rowsCount = 0;

		try {
			// Preparing and binding happen only when checks are not skipped. With checks skipped,
			// the cached statement runs with the parameters it was last given.
			if (!RiskDatabase.isSkipChecks()) {
				if (deletePositionStatement == null) {
					// The subquery finds the portfolio rows by all four key parts: portfolio,
					// account, clearing and model.
					String sql = "DELETE FROM " + TABLE_NAME + " WHERE conId = ? AND pfId IN (SELECT id FROM Portfolio WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
					deletePositionStatement = database.getConnection().prepareStatement(sql);
				}

				deletePositionStatement.setInt(1, key.getContractId().getConid());
				deletePositionStatement.setString(2, key.getPortfolio());
				deletePositionStatement.setString(3, key.getAccount());
				deletePositionStatement.setString(4, key.getClearingName2());
				deletePositionStatement.setString(5, key.getModel());
			}
			
			// executeUpdate returns the number of deleted rows. Zero rows is logged only as a
			// warning.
			rowsCount = deletePositionStatement.executeUpdate();
			if (rowsCount == 0) {
				LogWriter.Warn(this, "Unable to remove bond position", key);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
			
		// This runs after the try block, so the contract source is refreshed even when the delete
		// failed.
		database.getContractSource().refresh();
	}

    /**
     * Add new position.
     * @param pos position
     */
    public void insertPosition(BondRiskEntry pos) {
    	// A table must exist, or be assumed to exist, before the INSERT is prepared.
    	ensureTable();

    	try {
      	// With checks skipped, the statement is prepared again on every call; otherwise it is
      	// prepared once and cached.
      	if (RiskDatabase.isSkipChecks() || insertStatement == null) {
      		// The two leading NULLs fill fid (identity) and longShort (set by the insert trigger).
      		// Every other column is bound positionally, in table order.
      		String sql = "INSERT INTO " + TABLE_NAME + " VALUES(NULL, NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      		insertStatement = database.getConnection().prepareStatement(sql);
      	}

      	// i is the next parameter index. Each bind increments it, so the order of the calls below
      	// decides which column each value lands in.
      	int i = 1;
      	insertStatement.setInt(i++, pos.getOwner().getContractId().getConid());

				insertStatement.setString(i++, pos.getPortfolioKey());

          // bond fields
				DbUtils.setValue(insertStatement, i++, pos.getPositionRiskValue());
				DbUtils.setValue(insertStatement, i++, pos.getConversionRate());
				DbUtils.setValue(insertStatement, i++, pos.getCurrency());
				DbUtils.setValue(insertStatement, i++, pos.getDelta());
				DbUtils.setValue(insertStatement, i++, pos.isDeltaSet());
				DbUtils.setValue(insertStatement, i++, pos.getRiskValue());
				DbUtils.setValue(insertStatement, i++, pos.isRiskValueSet());
				DbUtils.setValue(insertStatement, i++, pos.getGamma());
				DbUtils.setValue(insertStatement, i++, pos.isGammaSet());
				DbUtils.setValue(insertStatement, i++, pos.getSettlementAmount());
				DbUtils.setValue(insertStatement, i++, pos.isSettlementAmountSet());
				DbUtils.setValue(insertStatement, i++, pos.getCashAmount());
				DbUtils.setValue(insertStatement, i++, pos.isCashAmountSet());
				DbUtils.setValue(insertStatement, i++, pos.getFaceValue());
				DbUtils.setValue(insertStatement, i++, pos.isFaceValueSet());
				DbUtils.setValue(insertStatement, i++, pos.getTheta());
				DbUtils.setValue(insertStatement, i++, pos.isThetaSet());
				// RiskPnlBinder binds its own group of values starting at i and returns the next
				// free index, and binding continues from there.
				i = RiskPnlBinder.bindValues(insertStatement, pos, i);
					insertStatement.setBigDecimal(i++, pos.getPositionSize());
				DbUtils.setValue(insertStatement, i++, pos.getVega());

				// risk values

				DbUtils.setValue(insertStatement, i++, pos.getDuration());
				DbUtils.setValue(insertStatement, i++, pos.isDurationSet());
				DbUtils.setValue(insertStatement, i++, pos.getConvexity());
				DbUtils.setValue(insertStatement, i++, pos.isConvexitySet());
				DbUtils.setValue(insertStatement, i++, pos.getAccruedInterest());
				DbUtils.setValue(insertStatement, i++, pos.getDv01());
				DbUtils.setValue(insertStatement, i++, pos.isDv01Set());
				DbUtils.setValue(insertStatement, i++, pos.getYr10HedgeRatio());
				DbUtils.setValue(insertStatement, i++, pos.isYr10HedgeRatioSet());

				// resolve portfolio
        insertStatement.setInt(i++, AccountIdResolver.resolve(database, pos.getOwner().getPortfolio(), pos.getOwner().getInfo()));
          // selected
        insertStatement.setDouble(i++, 0.0);
      	
				insertStatement.execute();
      } catch (SQLException e) {
      	// A duplicate (conId, pfId) is detected from the lower-cased error message and handled by
      	// updating the existing row. With checks skipped, the duplicate is only logged.
      	if (!RiskDatabase.isSkipChecks() && e.getMessage().toLowerCase().indexOf("unique constraint") > -1) {
      		updatePosition(pos);
      	}
      	else {
      		LogWriter.Error(this, e);
      	}
      }
    }

    /**
     * Queue up position update in the batch.
     * @param pos position
     */
	public void queueUpdate(BondRiskEntry pos) {
		// The table state is settled before the batch statement is prepared.
		ensureTable();

		try {
			// Only while checking is the statement cached, so that repeated addBatch calls collect
			// on one statement until executeBatch runs.
			if (!RiskDatabase.isChecking() || batchUpdateStatement == null) {
	    		String sql = "UPDATE " + TABLE_NAME + " SET price = ?, closePrice = ?, conversion = ?" +
	    		" , conversionIsNaN = ?" +
	    		" , avgCost = ?" +
	    		" , avgCostIsNaN = ?" +
	    		" , investmentValue = ?, investmentValueIsNaN = ?," +
	    		" pNl = ?, pNlIsNaN = ?" +
	    		" , pnlDay = ?" +
	    		" , pnlDayIsNaN = ?" +
						" , pnlRealized = ?" +
						" , pnlRealizedIsNaN = ? ," +
	    		"  pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?," +
	    		" mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?," +
	    		" value = ?" +
	    		" , valueIsNaN = ?" +
						" , duration = ?" +
						" , durationIsNaN = ?," +
						" convexity = ?" +
						" , convexityIsNaN = ?" +
						" , ai = ?" +
						" , dv01 = ?" +
						" , dv01IsNaN = ?" +
						" , hedgeRatio10yr = ?" +
						" , hedgeRatio10yrIsNaN = ? " +
	    		" WHERE conId = ? AND pfId IN (SELECT id FROM Portfolio WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
	    	
	    		batchUpdateStatement = database.getConnection().prepareStatement(sql);
			}

			// Values are bound in the order of the SET placeholders above, followed by the five
			// WHERE key parameters.
			int i = 1;
			DbUtils.setValue(batchUpdateStatement, i++, pos.getPositionRiskValue());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getConversionRate());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getDelta());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isDeltaSet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getGamma());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isGammaSet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getSettlementAmount());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isSettlementAmountSet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getCashAmount());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isCashAmountSet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getFaceValue());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isFaceValueSet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getTheta());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isThetaSet());
			// The P&L group starts right after the flag for the preceding value, and the binder's
			// returned index keeps the later bindings aligned.
			i = RiskPnlBinder.bindValues(batchUpdateStatement, pos, i);

			DbUtils.setValue(batchUpdateStatement, i++, pos.getRiskValue());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isRiskValueSet());

			// risk values

			DbUtils.setValue(batchUpdateStatement, i++, pos.getDuration());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isDurationSet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getConvexity());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isConvexitySet());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getAccruedInterest());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getDv01());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isDv01Set());
			DbUtils.setValue(batchUpdateStatement, i++, pos.getYr10HedgeRatio());
			DbUtils.setValue(batchUpdateStatement, i++, pos.isYr10HedgeRatioSet());

			// key fields
			RiskKey key = pos.getOwner();
			// The key fields match the row by conId and by a portfolio matched on all four key
			// parts, the same as deletePosition.
			batchUpdateStatement.setInt(i++, key.getContractId().getConid());
			batchUpdateStatement.setString(i++, key.getPortfolio());
			batchUpdateStatement.setString(i++, key.getAccount());
			batchUpdateStatement.setString(i++, key.getClearingName2());
			batchUpdateStatement.setString(i++, key.getModel());
			// Nothing reaches the database here; the bound row waits in the batch until
			// executeBatch.
			batchUpdateStatement.addBatch();
    	} catch (SQLException e) {
    		LogWriter.Error(this, e);
    	}
	}

	public void executeBatch() {
		// Without skipped checks, nothing happens until queueUpdate has prepared a statement.
		if (!RiskDatabase.isSkipChecks() && batchUpdateStatement == null) return;

		try {
			// Runs every queued update in one round trip. Under JDBC the batch is emptied
			// afterwards, so the next queueUpdate starts a fresh batch.
			batchUpdateStatement.executeBatch();
		}
		catch(SQLException e) {
			LogWriter.Error(this, e);
		}
	}

    /**
     * Update existing position associated with a contract and a portfolio.
     * Most fields in the entry are set.
     * @param pos position
     */
	public void updatePosition(BondRiskEntry pos) {
		// Also reached from insertPosition when the insert hits the unique key.
		ensureTable();
		try {
			// Same caching rule as insertPosition: the statement is prepared again each call when
			// checks are skipped.
			if (RiskDatabase.isSkipChecks() || fullUpdateStatement == null) {
	    		// Unlike the batch update, this statement also sets issuerId, faceValue, size and
	    		// selected. Setting size fires the update trigger.
	    		String sql = "UPDATE " + TABLE_NAME + " SET price = ?, closePrice = ?, conversion = ?" +
		    		" , conversionIsNaN = ?" +
		    		" , value = ?" +
		    		" , valueIsNaN = ?" +
		    		" , avgCost = ?" +
		    		" , avgCostIsNaN = ?" +
		    		" , investmentValue = ?, investmentValueIsNaN = ?," +
		    		" pNl = ?" +
		    		" , pNlIsNaN = ?" +
		    		" , pnlDay = ?" +
		    		" , pnlDayIsNaN = ?" +
							" , pnlRealized = ?" +
							" , pnlRealizedIsNaN = ? ," +
		    		" pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?," +
		    		" mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?," +
							" duration = ?" +
							" , durationIsNaN = ?" +
							" , convexity = ?" +
							" , convexityIsNaN = ?" +
							" , ai = ?" +
							" , dv01 = ?" +
							" , dv01IsNaN = ?" +
							" , hedgeRatio10yr = ?" +
							" , hedgeRatio10yrIsNaN = ?" +
		    		" , issuerId = ?" +
		    		" , faceValue = ?" +
		    		" , size = ? ," +
		    		"selected = ? WHERE conId = ? AND pfId IN (SELECT id FROM Portfolio WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)";
		    	
	    		fullUpdateStatement = database.getConnection().prepareStatement(sql);
			}

			int i = 1;
			DbUtils.setValue(fullUpdateStatement, i++, pos.getPositionRiskValue());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getConversionRate());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getDelta());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isDeltaSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getRiskValue());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isRiskValueSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getGamma());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isGammaSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getSettlementAmount());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isSettlementAmountSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getCashAmount());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isCashAmountSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getFaceValue());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isFaceValueSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getTheta());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isThetaSet());
			i = RiskPnlBinder.bindValues(fullUpdateStatement, pos, i);

			// risk values

			DbUtils.setValue(fullUpdateStatement, i++, pos.getDuration());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isDurationSet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getConvexity());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isConvexitySet());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getAccruedInterest());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getDv01());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isDv01Set());
			DbUtils.setValue(fullUpdateStatement, i++, pos.getYr10HedgeRatio());
			DbUtils.setValue(fullUpdateStatement, i++, pos.isYr10HedgeRatioSet());
            // The portfolio key is bound to the issuerId placeholder, the same column
            // insertPosition puts it in.
            fullUpdateStatement.setString(i++, pos.getPortfolioKey());
            DbUtils.setValue(fullUpdateStatement, i++, pos.getVega());

            fullUpdateStatement.setBigDecimal(i++, pos.getPositionSize());
            // selected
            DbUtils.setValue(fullUpdateStatement, i++, pos.isEmptyPosition() ? null : 0.0);

			// key fields
			RiskKey key = pos.getOwner();
			fullUpdateStatement.setInt(i++, key.getContractId().getConid());
			fullUpdateStatement.setString(i++, key.getPortfolio());
			fullUpdateStatement.setString(i++, key.getAccount());
			fullUpdateStatement.setString(i++, key.getClearingName2());
			fullUpdateStatement.setString(i++, key.getModel());

			// The result count is ignored; an update that matches no row does nothing and logs
			// nothing.
			fullUpdateStatement.executeUpdate();
    	} catch (SQLException e) {
    		LogWriter.Error(this, e);
    	}
	}

	/**
	 * Remove all positions from a given portfolio.
	 * @param pfKey portfolio key
	 * @return deleted positions count
	 */
	public int deleteByPortfolio(String pfKey) {
		// -1 is returned when the table was never created or the delete threw.
		int result = -1;
		// When checking is off, nothing is deleted, and the method reports 1 if the table is
		// flagged as created and 0 if not.
		if (!RiskDatabase.isChecking()) return tableCreated ? 1 : 0;
		if (!tableCreated) return result;

		try {
			if (deleteByPortfolioStatement == null) {
				String sql = "DELETE FROM " + TABLE_NAME + " WHERE pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?)"; 
				deleteByPortfolioStatement = database.getConnection().prepareStatement(sql);
			}

			deleteByPortfolioStatement.setString(1, pfKey);

			// On success, result is the number of deleted rows; an exception leaves it at -1.
			result = deleteByPortfolioStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
		
		// The contract source is refreshed even after a failed delete.
		database.getContractSource().refresh();
		
		return result;
	}

	/**
	 * Sets the selected flag of one contract in the given portfolio to 1.0 when select is true and
	 * 0.0 when it is false. Rows whose selected is null are left as they are.
	 */
	public void updateSelected(ContractID id, String pfKey, boolean select) {
		// While checking, nothing happens until the table has been created.
		if (RiskDatabase.isChecking() && !tableCreated) return;

		try {
			// The statement is prepared only while checking. Otherwise the cached instance is
			// reused as it is.
			if (RiskDatabase.isChecking() && selectedUpdateStatement == null) {
				String sql = "UPDATE " + TABLE_NAME + " SET selected = ?" +
											" WHERE conId = ? AND selected IS NOT NULL" +
											" AND pfId IN" +
											" (SELECT id FROM Portfolio WHERE portfolio = ?)";
				selectedUpdateStatement = database.getConnection().prepareStatement(sql);
			}
	
			selectedUpdateStatement.setDouble(1, select ? 1.0 : 0.0);
			selectedUpdateStatement.setInt(2, id.getConid());
			selectedUpdateStatement.setString(3, pfKey);
			
			selectedUpdateStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}
	

	/**
	 * Mark NaN values for the given portfolios.
	 * @param portfolios portfolio keys
	 */
	public void markNaNsForPortfolios(Set<String> portfolios) {
		// With checking off, the loop stops after the first portfolio the set's iterator returns.
		// An empty set does nothing.
		boolean checking = RiskDatabase.isChecking();
		for (Iterator<String> iterator = portfolios.iterator(); iterator.hasNext();) {
			String portfolio = iterator.next();
			markNaNsForPortfolio(portfolio);
			if (!checking) break;
		}
	}

	/**
	 * A column whose value matches the test "col = col + 1" gets its flag set to 'T' and its value
	 * cleared to null; otherwise the flag becomes null. A null column stays null with a null flag,
	 * because comparing with null never matches. Example: value 5.0 keeps 5.0 with a null
	 * valueIsNaN.
	 */
	private void markNaNsForPortfolio(String pfKey) {
		if (!RiskDatabase.isSkipChecks() && !tableCreated) return;
			
		try {
			// With checks skipped, the cached statement runs without being prepared or bound again
			// here.
			if (!RiskDatabase.isSkipChecks()) {
				if (markNaNStatement == null) {
					// Only rows with conid above 0 in the named portfolio are changed.
					String sql = 
						"update BondRisk set " +
				    		"\t valueIsNaN = casewhen(value = value + 1, 'T', null), " +
				    		"\t value = casewhen(value = value + 1, null, value), " +
				    		"\t conversionIsNaN = casewhen(conversion = conversion + 1, 'T', null), " +
				    		"\t conversion = casewhen(conversion = conversion + 1, null, conversion), " +
				    		"\t avgCostIsNaN = casewhen(avgCost = avgCost + 1, 'T', null), " +
				    		"\t avgCost = casewhen(avgCost = avgCost + 1, null, avgCost), " +
				    		"\t investmentValue = casewhen(investmentValue = investmentValue + 1, null, investmentValue), " +
				    		"\t investmentValueIsNaN = casewhen(investmentValue = investmentValue + 1, 'T', null), " +
				    		"    pnlIsNaN = casewhen(pnl = pnl + 1, 'T', null), " +
				    		"    pnl = casewhen(pnl = pnl + 1, null, pnl), " +
				    		"    pnlDayIsNaN = casewhen(pnlDay = pnlDay + 1, 'T', null), " +
				    		"    pnlDay = casewhen(pnlDay = pnlDay + 1, null, pnlDay), " +
								"    pnlRealizedIsNaN = casewhen(pnlRealized = pnlRealized + 1, 'T', null), " +
								"    pnlRealized = casewhen(pnlRealized = pnlRealized + 1, null, pnlRealized), " +
								"    durationIsNaN = casewhen(duration = duration + 1, 'T', null), " +
								"    duration = casewhen(duration = duration + 1, null, duration), " +
								"    convexityIsNaN = casewhen(convexity = convexity + 1, 'T', null), " +
								"    convexity = casewhen(convexity = convexity + 1, null, convexity), " +
								"    dv01IsNaN = casewhen(dv01 = dv01 + 1, 'T', null), " +
								"    dv01 = casewhen(dv01 = dv01 + 1, null, dv01), " +
								"    hedgeRatio10yrIsNaN = casewhen(hedgeRatio10yr = hedgeRatio10yr + 1, 'T', null), " +
								"    hedgeRatio10yr = casewhen(hedgeRatio10yr = hedgeRatio10yr + 1, null, hedgeRatio10yr)" +
							" where conid > 0 AND pfid in (select id from portfolio where portfolio = ?)";
					markNaNStatement = database.getConnection().prepareStatement(sql);
				}

				markNaNStatement.setString(1, pfKey);
			}
			markNaNStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Restore NaN values for the given portfolios.
	 * @param portfolios portfolio keys
	 */
	public void restoreNaNsForPortfolios(Set<String> portfolios) {
		// Same loop rule as markNaNsForPortfolios: only the first portfolio is handled when
		// checking is off.
		boolean checking = RiskDatabase.isChecking();
		for (Iterator<String> iterator = portfolios.iterator(); iterator.hasNext();) {
			String portfolio = iterator.next();
			restoreNaNsForPortfolio(portfolio);
			if (!checking) break;
		}
	}

	/**
	 * Restore columns which are flagged as NaN.
	 * @param pfKey portfolio key
	 */
	private void restoreNaNsForPortfolio(String pfKey) {
		// Undoes markNaNsForPortfolio. Each column flagged 'T' gets sqrt(-1), an IEEE NaN, and its
		// flag is cleared.
		if (!RiskDatabase.isSkipChecks() && !tableCreated) return;
		
		try {
			// As in markNaNsForPortfolio, preparing and binding happen only when checks are not
			// skipped.
			if (!RiskDatabase.isSkipChecks()) {
				if (restoreNaNStatement == null) {
					// The row filter, conid above 0 in the named portfolio, is the same as in the
					// mark statement, so restore touches the rows that mark flagged.
					String sql = 
						"update BondRisk set" +
								"     valueIsNaN = null," +
								"     value = casewhen(valueIsNaN = 'T', sqrt(-1), value)," +
								"     conversionIsNaN = null," +
								"     conversion = casewhen(conversionIsNaN = 'T', sqrt(-1), conversion)," +
								"     avgCostIsNaN = null," +
								"     avgCost = casewhen(avgCostIsNaN = 'T', sqrt(-1), avgCost)," +
								"     investmentValue = casewhen(investmentValueIsNaN = 'T', sqrt(-1), investmentValue)," +
								"     investmentValueIsNaN = null," +
								"     pnlIsNaN = null," +
								"     pnl = casewhen(pnlIsNaN = 'T', sqrt(-1), pnl)," +
								"     pnlDayIsNaN = null," +
								"     pnlDay = casewhen(pnlDayIsNaN = 'T', sqrt(-1), pnlDay)," +
								"     pnlRealizedIsNaN = null," +
								"     pnlRealized = casewhen(pnlRealizedIsNaN = 'T', sqrt(-1), pnlRealized)," +
								"     durationIsNaN = null," +
								"     duration = casewhen(durationIsNaN = 'T', sqrt(-1), duration)," +
								"     convexityIsNaN = null," +
								"     convexity = casewhen(convexityIsNaN = 'T', sqrt(-1), convexity)," +
								"     dv01IsNaN = null," +
								"     dv01 = casewhen(dv01IsNaN = 'T', sqrt(-1), dv01)," +
								"     hedgeRatio10yrIsNaN = null," +
								"     hedgeRatio10yr = casewhen(hedgeRatio10yrIsNaN = 'T', sqrt(-1), hedgeRatio10yr)" +
							" where conid > 0 AND pfid in (select id from portfolio where portfolio = ?)";
					restoreNaNStatement = database.getConnection().prepareStatement(sql);
				}

				restoreNaNStatement.setString(1, pfKey);
			}
			restoreNaNStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Synchronized so it reads the flag under the same lock that ensureTable uses to set it.
	 */
	public synchronized boolean isTableCreated() {
		return tableCreated;
	}

	/**
	 * Delete all rows.
	 */
	public void deleteAll() {
		// Without skipped checks, nothing is deleted until the table is flagged as created. Unlike
		// the other deletes, this one does not refresh the contract source.
		if (!RiskDatabase.isSkipChecks() && !tableCreated) return;
		
		try {
			if (!RiskDatabase.isSkipChecks() && deleteAllStatement == null) {
				String sql = "DELETE FROM " + TABLE_NAME;
				deleteAllStatement = database.getConnection().prepareStatement(sql);
			}

			deleteAllStatement.executeUpdate();
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * A static accessor with package access, letting classes in this package reach a DAO's
	 * connection provider without a public getter.
	 */
	static ConnectionProvider getDatabase(BondRiskDao dao) {
		return dao.database;
	}
}
