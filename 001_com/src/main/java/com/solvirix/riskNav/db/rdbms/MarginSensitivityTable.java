/*
 * Stores per-contract margin sensitivity rows for each portfolio in a database table, and builds
 * the SQL for views that join those rows with portfolio risk data. insertReport first removes the
 * portfolio's earlier rows through deleteByPortfolio. It then batches one row per contract through
 * addContractRow, runs the batch, and keeps the parsed report in an in-memory map keyed by its
 * timestamp, which getReport reads. Prepared statements are created on demand and kept in fields.
 * The methods that run statements catch SQLException, log it and return without rethrowing. The
 * update methods change sizes or size changes per contract and portfolio, or null out the stored
 * margin figures.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.ondemand.ContractSensitivityChange;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MarginSensitivityTable	{

	//@formatter:off
	public static final String TABLE_NAME = "MrgnSens"; //Storing Margin Sensitivity reports
	/**
	 * Name of the view whose CREATE statement getMarginViewSql builds.
	 */
	public static final String VIEW_NAME = "View_Margin"; // make the view using TABLE_NAME
	/**
	 * Name of the view whose CREATE statement getContractViewSql builds.
	 */
	public static final String CONTRACT_VIEW_NAME = "View_Margin_Contract"; // use MarginSensitivityTable.CONTRACT_VIEW_NAME

	/**
	 * Ten placeholders in the table's column order; addContractRow binds them by position, so this
	 * list, the CREATE TABLE column list and the binding order must stay in step.
	 */
	private static final String insertCmd = "INSERT INTO " + TABLE_NAME + " VALUES "
			+ "(?,"  //  conid
			+ "?,"   //  size
			+ "?,"   //  sizeChangeUp
			+ "?,"   //  initMarginUp
			+ "?,"   //  maintMarginUp
			+ "?,"   //  sizeChangeDown
			+ "?,"   //  initMarginDown
			+ "?,"   //  maintMarginDown
			+ "?,"	 //  reportId
			+ "?)";	 //  pfName
	
	private static final String deleteByPortfolioCmd = "DELETE FROM " + TABLE_NAME + " WHERE pfName = ? ";
	private static final String renameByPortfolioCmd = "UPDATE " + TABLE_NAME + " SET pfName = ? WHERE pfName = ? ";
	private static final String deleteAllCmd = "DELETE FROM " + TABLE_NAME;

	/**
	 * Matches on contract and portfolio only, so every stored report's row for that pair is
	 * updated, whatever its reportId.
	 */
	private static final String updateSizeChangeCmd = "UPDATE " + TABLE_NAME + " SET sizechangeUp = ?, sizechangeDown = ? "
			+ " WHERE conid = ? AND pfname = ?";
	
	/**
	 * A new size also nulls all four margin columns, so a row never keeps margin figures next to a
	 * size they were not stored with.
	 */
	private static final String updateSizeCmd = "UPDATE " + TABLE_NAME + " SET size = ?, initmarginUp = NULL, maintmarginUp = NULL, " 
			+ " initmarginDown = NULL, maintmarginDown = NULL"
			+ " WHERE conid = ? AND pfname = ?";

	/**
	 * Clears the margin figures for every row of the portfolio and leaves sizes and size changes
	 * as they are.
	 */
	private static final String clearMarginCmd = "UPDATE " + TABLE_NAME + " SET initmarginUp = NULL, maintmarginUp = NULL," 
      + " initmarginDown = NULL, maintmarginDown = NULL WHERE pfname = ?";
	//@formatter:on
	
	protected ConnectionProvider database = null;
	private PreparedStatement insertStatement = null;
	private PreparedStatement deleteByPortfolioStatement = null;
	private PreparedStatement renamePortfolioStatement = null;
	private PreparedStatement deleteAllStatement = null;
	private PreparedStatement updateSizeChangeStatement = null;
	private PreparedStatement updateSizeStatement = null;
  private PreparedStatement clearMarginStatement = null;
	/**
	 * Parsed reports keyed by their timestamp (see cacheReport); the synchronized wrapper
	 * serializes each single get, put or remove.
	 */
	private final Map<Long, MarginSensitivityParser> reportCache = Collections.synchronizedMap(new HashMap<>());
	
	public MarginSensitivityTable(ConnectionProvider database) {
		super();
		this.database = database;
	} // constructor

	// creates table and indexes
	public void createTable(boolean CACHED) {
		
		String dropTableCmd = "DROP TABLE IF EXISTS " + TABLE_NAME ;
		long now = System.currentTimeMillis();
		// The suffix from the object hash and the current time gives the constraint and index
		// names a different value on each call; the long product may wrap on overflow, hence the
		// sign removal next.
		long index = (long) this.hashCode() * now;
		index = Math.abs(index); // avoids minus sign in index name

		boolean chk = RiskFlags.isChecking();
      StringBuilder sb = new StringBuilder()
        .append("CREATE ");
      // The CACHED keyword is added only when checking is on and the caller asked for it;
      // otherwise a plain CREATE TABLE is built.
      if(chk) {
        sb.append(CACHED ? "CACHED": "");
      }
      // The key (conId, pfName, reportId) lets one contract appear once per report within a
      // portfolio.
      sb.append(" TABLE ").append(TABLE_NAME)
        .append(" (conId INTEGER not null, size DOUBLE, sizeChangeUp DOUBLE, initMarginUp DOUBLE, maintMarginUp DOUBLE, sizeChangeDown DOUBLE, " +
                "initMarginDown DOUBLE, maintMarginDown DOUBLE, reportId INTEGER not null, pfName VARCHAR(5000) not null, " +
                "CONSTRAINT marginKey").append(index).append(" PRIMARY KEY (conId, pfName, reportId))");
      
      String createTableCmd = sb.toString();
          
			// indexes
			String createConidIndex = "CREATE INDEX marginConId" + index + " ON " + TABLE_NAME + "(conId)";
			String createReportIdIndex = "CREATE INDEX marginReportId" + index + " ON " + TABLE_NAME + "(reportId)";
			         
			// Drop, create and both index statements are handed over together so the table is
			// rebuilt from scratch.
			DbUtils.recreateTable(this, database, TABLE_NAME, dropTableCmd,
					createTableCmd, createConidIndex, createReportIdIndex);

	}

	/**
	 * Master add method.
	 * Deletes any previous data for this portfolio, then adds the rows of the report.
	 */
	public void insertReport(final MarginSensitivityParser response, final String pfName, final long reportId) {

		boolean chk = RiskFlags.isChecking();
		
		// delete previous records
		deleteByPortfolio(pfName);
		
		boolean somethingToSave = false;
		int rowCnt = 0;
		
		// With checking on, a statement prepared by an earlier call is reused; otherwise a new one
		// is prepared. If preparing fails the method returns before cacheReport, so the report is
		// not cached.
		if(!chk || insertStatement == null) {
			try {
				insertStatement = database.getConnection().prepareStatement(insertCmd);
			}
			catch (SQLException e) {
				LogWriter.Error(this, e);
				return;
			}
		}
		
		// This timestamp, not the reportId argument, is written into the reportId column; the
		// argument only names the cache entry to drop.
		long timestamp = response.getTimestamp();

		// parse and add to table
		for(ContractID key : response.getSegmentContractIds()) {
			Map<PositionChangeDirection, ContractSensitivityChange> margins = response.getSegmentMargins(key);
			if(!chk)
				break;
			// Contracts without a margin map add no row.
			if(margins == null)
				continue;
			// Increased fills the Up columns and Decreased fills the Down columns.
			if(addContractRow(key, response.getPositionSize(key), pfName, timestamp,
				margins.get(PositionChangeDirection.Increased), margins.get(PositionChangeDirection.Decreased))) {
        somethingToSave = true;
        rowCnt++;
			}
		}	
		// The batch runs only if at least one row was bound. rowCnt counts rows added to the
		// batch, and it is logged even if executeBatch failed.
		if(somethingToSave) {
			try {
				insertStatement.executeBatch();
			}
			catch (SQLException e) {
				LogWriter.Error(this, e);
			}
			LogWriter.Info(this, pfName, response.getTimestamp(), "OdMargin updated", rowCnt);
		}
		else
			LogWriter.Info(this, pfName, response.getTimestamp(), "Ignored empty or bad OdMargin", rowCnt);
		
		// The report is cached even when no row was saved.
		cacheReport(response, reportId);
	}
	
	/**
	 * Drops the entry under the old reportId unless it is -1, then stores the report under its own
	 * timestamp. Example: old id 1000, new timestamp 2000 leaves only key 2000; if both are equal,
	 * the remove-then-put keeps the new report.
	 */
	private void cacheReport(final MarginSensitivityParser response, final long reportId) {
		if(RiskFlags.isChecking())	{
			
			if(reportId != -1)	{
				// remove the old report, no longer needed
				reportCache.remove(reportId);
			}
			reportCache.put(response.getTimestamp(), response);
		}
	}

	/**
	 * 
	 * @param reportId (timestamp)
	 */
	public MarginSensitivityParser getReport(long reportId) {
		// Returns null when no report is cached under that timestamp.
		return reportCache.get(reportId);
	} // getReport
	
	/**
	 * Binds one row into insertStatement and adds it to the batch. insertStatement must already be
	 * prepared; the reportId parameter receives the report timestamp. Returns true only after
	 * addBatch succeeds.
	 */
	private boolean addContractRow(final ContractID conid, final Double size, final String pfName, final long reportId,
			final ContractSensitivityChange increased, final ContractSensitivityChange decreased)	{
		
		boolean res = false;
		boolean chk = RiskFlags.isChecking();
		
		try	{

			int idx = 1;
			// Slot 1 is the contract id and slot 2 the size, which may be null.
			insertStatement.setInt(idx++, conid.getConid());
			DbUtils.setNullableDouble(insertStatement, idx++, size);
			
			if(chk)	{

				// Slots 3 to 5 are the Up size change and margins; a missing increased entry binds
				// all three as null.
				if(increased != null)	{
					insertStatement.setDouble(idx++, increased.getSizeChange());
					DbUtils.setNullableDouble(insertStatement, idx++, increased.getInitial());
					DbUtils.setNullableDouble(insertStatement, idx++, increased.getMaintenance());
				}
				else	{
					DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
					DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
					DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
				}
			}
			else	{
				DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
			}
			// Slots 6 to 8 hold the Down values, bound as null when decreased is missing.
			if(decreased != null)	{
				insertStatement.setDouble(idx++, decreased.getSizeChange());
				DbUtils.setNullableDouble(insertStatement, idx++, decreased.getInitial());
				DbUtils.setNullableDouble(insertStatement, idx++, decreased.getMaintenance());
			}
			if(!chk || decreased == null)	{
				DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
				DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
				DbUtils.setNullableDouble(insertStatement, idx++, (java.lang.Double) null);
			}
      
			// Slot 9 is the report timestamp and slot 10 the portfolio name; with both directions
			// present and checking on, idx runs from 1 to 10.
			insertStatement.setLong(idx++, reportId);
			insertStatement.setString(idx++, pfName);
			insertStatement.addBatch();
			res = true;	
		}
		catch (SQLException e) {
			// A failed bind is logged and the row is neither counted nor reported as saved.
			LogWriter.Error(this, e);
		}		

		return res;
	}
	
	/**
	 * Removes every row of the named portfolio, across all its reports, and logs the count
	 * removed; the statement is prepared once and then reused.
	 */
	public void deleteByPortfolio(String pfName) 	{

		boolean skip = RiskFlags.isSkipChecks();
		PreparedStatement statement = deleteByPortfolioStatement;
		if(!skip) {
			if(statement == null) {
				try {
					deleteByPortfolioStatement = database.getConnection().prepareStatement(deleteByPortfolioCmd);
					statement = deleteByPortfolioStatement;
				}
				catch (SQLException e) {
					LogWriter.Error(this, e);
					return;
				}
			}
		}
		
		int rows = 0;
		try {
			if(!skip)
				statement.setString(1, pfName);
			rows = statement.executeUpdate();
		}
		catch (SQLException e) {
			LogWriter.Error(this, e);
			return;
		}
		
		LogWriter.Info(this, pfName,"OdMargin removed", rows);
	}

	/**
	 * Moves every row of oldPf to newPf. If newPf already has a row with the same conId and
	 * reportId, the primary key rejects the update and the error is only logged.
	 */
	public void renamePortfolio(String oldPf, String newPf) 	{
		
		boolean skip = RiskFlags.isSkipChecks();
		PreparedStatement statement = renamePortfolioStatement;
		if(!skip) {
			if(statement == null) {
				try {
					renamePortfolioStatement = database.getConnection().prepareStatement(renameByPortfolioCmd);
					statement = renamePortfolioStatement;
				}
				catch (SQLException e) {
					LogWriter.Error(this, e);
					return;
				}
			}
		}
		
		int rows = 0;
		try {
			if(!skip) {
				// The new name fills the SET placeholder and the old name the WHERE placeholder.
				statement.setString(1, newPf);
				statement.setString(2, oldPf);
			}
			rows = statement.executeUpdate();
		}
		catch (SQLException e) {
			LogWriter.Error(this, e);
			return;
		}
		
		LogWriter.Info(this,"OdMarginSens renamed", oldPf, newPf, rows);
	}
	
	/**
	 * Empties the whole table; reportCache keeps its entries.
	 */
	public void deleteAll() 	{
		
		PreparedStatement statement = deleteAllStatement;
		if(!RiskFlags.isSkipChecks()) {
			if(statement == null) {
				try {
					deleteAllStatement = database.getConnection().prepareStatement(deleteAllCmd);
					statement = deleteAllStatement;
				}
				catch (SQLException e) {
					LogWriter.Error(this, e);
					return;
				}
			}
		}
		
		try {
			statement.executeUpdate();
		}
		catch (SQLException e) {
			LogWriter.Error(this, e);
			return;
		}
	}
	
	////////// Views
	
	public static String getMarginViewSql() {
    // The first select joins each stored row with view_pfrisk figures grouped per contract and
    // portfolio (values summed, flags by max), matched on contract id and portfolio name.
    StringBuilder sb = new StringBuilder();
    
    sb.append("CREATE VIEW ").append(MarginSensitivityTable.VIEW_NAME)
      .append(" (conId, underId, isComboLeg, value, valueisnan, conversion, conversionisnan, ")
      .append(" size, sizechangeUp, initmarginUp, maintmarginUp, sizechangeDown, initmarginDown, maintmarginDown, pfname, reportid, counter, currency) as ");

    sb
    .append(" (select L.conId, L.underId, L.isComboLeg, L.value, L.valueisnan, L.conversion, L.conversionisnan, ")
    .append("size, sizechangeUp, initmarginUp, maintmarginUp, sizechangeDown, initmarginDown, maintmarginDown, pfname, reportid, 1, currency from ")
   .append(MarginSensitivityTable.TABLE_NAME)
   .append(" join ")
   .append(" (select CONID, max(underid) as underId, max(iscomboleg) as isComboLeg, sum(value) as value, max(valueisnan) as valueisnan, ")
   .append("max(conversion) as conversion, max(conversionisnan) as conversionisnan, ")
   .append(" portfolio, max(currency) as currency FROM ")
   .append("view_pfrisk")
   .append(" join ")
   .append("Portfolio")
   .append(" P on P.ID = PFID group by conid, portfolio) L on L.CONID = ")
   .append(MarginSensitivityTable.TABLE_NAME)
   .append(".CONID ")
   .append(" WHERE L.portfolio=")
   .append(MarginSensitivityTable.TABLE_NAME)
   .append(".pfname)");

    // positions of the portfolio that are not in the stored report
    sb.append(" union all\n (select V.conId, max(V.underId), max(V.isComboLeg), sum(V.value), max(V.valueisnan), max(V.conversion), " +
        "max(V.conversionisnan), sum(V.size), NULL, NULL, NULL, NULL, NULL, NULL, P.PORTFOLIO, M.reportid, 1,  MAX(currency) as currency ");
    // Positions without a stored row get null sensitivity columns and the reportid of each stored
    // report of their portfolio, so a portfolio with two reports lists each such position twice.
    // Portfolios with no stored rows contribute nothing.
    sb.append("  FROM ").append("view_pfrisk").append(" V JOIN ").append("Portfolio").append(" P ON (V.PFID = P.ID) ");
    sb.append(" JOIN (select distinct reportid, pfname from " + MarginSensitivityTable.TABLE_NAME +") M ON (M.pfname = P.Portfolio) ");
    // Contract ids of zero or below and CASH contracts from the forex table are left out.
    sb.append("WHERE V.CONID > 0 AND  NOT (CONID IN (select convert(CONID,VARCHAR(45)) FROM ").append(ContractTable.forexTable).append(" where assetType = 'CASH')) AND  NOT ((V.CONID, P.PORTFOLIO) IN "
        + "(SELECT DISTINCT CONID, PFNAME FROM ").append(MarginSensitivityTable.TABLE_NAME).append(")) ");
    sb.append("   group by CONID, PFID, PORTFOLIO, REPORTID)");
    
    return sb.toString();
	}

  /**
   * Unions a distinct select over every regular contract table, tagging each row with its tab
   * category name, and adds a Bond select joined to Issuer when isRegular is true.
   */
  public static String getContractViewSql(boolean isRegular) {
    StringBuilder sb = new StringBuilder();

    sb.append("create view ").append(CONTRACT_VIEW_NAME);
    
    boolean skip = RiskFlags.isSkipChecks();
    
    sb.append(" (conid, currency, description, assetOrder, symbol, underId, type) as\n");

    boolean appendBonds = isRegular;
    for (RDBMS.RegularTableNames table : RDBMS.RegularTableNames.values()) {
      String cat = table.getTabCategory().name();
      String tableName = table.getContractTable();
      sb.append(" select distinct conid, currency, description, assetOrder, symbol, CONVERT(underId,VARCHAR(45)), TRIM('").append(cat).append("') FROM ")
        .append(tableName);
      RiskFlags.appendExclusions(table, sb);
      sb.append("\nUNION ALL");
      
      if(skip) {
      	appendBonds = false;
      	break;
      }
    }

    // The bond select comes last, so returning here leaves no trailing UNION ALL to trim.
    if(appendBonds) {
      sb.append(" select distinct conid, b.currency, b.description, b.assetOrder, i.name, b.issuerId, TRIM('")
        .append(TabCategory.Bond.name()).append("') from (").append("Bond").append(" b join ")
        .append("Issuer").append(" i on (b.issuerId = i.issuerId))");
      if(!skip)
        return sb.toString();
    }
    // drop the trailing UNION ALL
    sb.setLength(sb.length() - "UNION ALL".length());

    return sb.toString();
  }

  
  /**
   * Sets both size-change columns for every report row of the contract in the portfolio and leaves
   * the margin columns untouched.
   */
  public void updateSizeChange(ContractID conid, String pfName, int sizeChangeUp, int sizeChangeDown) 	{

		boolean skip = RiskFlags.isSkipChecks();
		
		if(skip || updateSizeChangeStatement == null) {
			try {
				updateSizeChangeStatement = database.getConnection().prepareStatement(updateSizeChangeCmd);
			}
			catch (SQLException e) {
				LogWriter.Error(this, e);
				return;
			}
		}
		
		try	{
			int idx = 1;
			updateSizeChangeStatement.setInt(idx++, sizeChangeUp);
			updateSizeChangeStatement.setInt(idx++, sizeChangeDown);
			updateSizeChangeStatement.setInt(idx++, conid.getConid());
			updateSizeChangeStatement.setString(idx++, pfName);
			
			updateSizeChangeStatement.executeUpdate();
		}
		catch (SQLException e) {
			LogWriter.Error(this, e);
		}
		
	}
	/**
	 * When no row matches the contract and portfolio, the update changes nothing and raises no
	 * error.
	 */
	public void updateSize(ContractID conid, String pfName, BigDecimal sizeChange) 	{

		boolean chk = RiskFlags.isChecking();
		PreparedStatement stmt = updateSizeStatement;
		
		if(chk)	{
			try	{
				if(stmt == null)	{
					updateSizeStatement = database.getConnection().prepareStatement(updateSizeCmd);
				}
				updateSizeStatement.setBigDecimal(1, sizeChange);
				updateSizeStatement.setInt(2, conid.getConid());
				updateSizeStatement.setString(3, pfName);
				stmt = updateSizeStatement;
			}
			catch (SQLException e) {
				LogWriter.Error(this, e);
				return;
			}
			
		}
		
		
		try	{
			stmt.executeUpdate();
		}
		catch (SQLException e) {
			LogWriter.Error(this, e);
			return;
		}
		
		
	}
  ////////////////////////

  public void clearMargins(String pfName) {

    boolean chk = RiskFlags.isChecking();
    PreparedStatement stmt = clearMarginStatement;
    
    if(chk)	{
      try	{
        if(stmt == null)	{
          clearMarginStatement = database.getConnection().prepareStatement(clearMarginCmd);
        }
        clearMarginStatement.setString(1, pfName);
        stmt = clearMarginStatement;
      }
      catch (SQLException e) {
        LogWriter.Error(this, e);
        return;
      }
      
    }
    
    
    try	{
      stmt.executeUpdate();
    }
    catch (SQLException e) {
      LogWriter.Error(this, e);
      return;
    }
    
    
  } // clearMargins
  
} // class
