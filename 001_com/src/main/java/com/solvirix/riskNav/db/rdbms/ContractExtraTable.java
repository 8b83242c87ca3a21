package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import riskfeed.api.IssuerITF;

/**
 * SQL table that holds additional contract information (marketing name, rebate, knock-out and issuer).
 */
public class ContractExtraTable {
   public static final String DEFAULT_TABLE = "ExtraContractSp";
   private RiskDatabase database = null;
   private PreparedStatement insertStatement = null;
   private PreparedStatement selectRebateStatement = null;
   private PreparedStatement deleteStatement = null;
   private PreparedStatement deleteStaleStatement = null;
   private PreparedStatement deleteAllStatement = null;
   private final String tableName;

   private final String referenceTableName;

   /**
    * Constructor
    *
    * @param database
    */
   public ContractExtraTable(RiskDatabase database, String tableName, String referenceTableName) {
      this.database = database;
      this.tableName = tableName;
      this.referenceTableName = referenceTableName;

   }

   /**
    * Recreate schema of this table.
    */
   public void createTable() {
      // The drop runs first so the create starts from an empty table; any rows held before this
      // call are lost.
      final String drop = "DROP TABLE IF EXISTS " + tableName;
      final String create = "CREATE TABLE " + tableName
            + " (conId INTEGER not null PRIMARY KEY, marketingName VARCHAR(255), rebate CHAR(1), knockOut DECIMAL, issuerId VARCHAR(255), issuerName VARCHAR(255))";
      DbUtils.createTable(this, database, tableName, drop, create);
   }

   /**
    * Prepare all SQL statements
    */
   public void prepareStatements() {
      try {
         Connection connection = database.getConnection();
         // The insert binds all six columns by position, so the bind order in addRow must match
         // the column order in the create statement: conId, marketingName, rebate, knockOut,
         // issuerId, issuerName.
         insertStatement = connection
               .prepareStatement("INSERT INTO " + tableName + " VALUES(?, ?, ?, ?, ?, ?)");
         selectRebateStatement = connection.prepareStatement("SELECT rebate FROM " + tableName + " WHERE conId = ?");
         deleteStatement = connection.prepareStatement("DELETE FROM " + tableName + " WHERE CONID = ? ");
         // Stale rows are contract ids present here but absent from the reference table; the
         // statement depends on both tables already existing when it is prepared.
         deleteStaleStatement = connection.prepareStatement("DELETE FROM " + tableName + " WHERE CONID IN " +
               "(SELECT DISTINCT CONID FROM " + tableName + " MINUS SELECT DISTINCT CONID FROM " + referenceTableName + ")");
         deleteAllStatement = connection.prepareStatement("DELETE FROM " + tableName);
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
   }

   /**
    * Add one contract to the table.
    *
    * @param info - contract information to add
    */
   public void addRow(ContractInfo info) {
      // A contract already present is skipped, so a duplicate conId never reaches the primary key.
      boolean checking = RiskDatabase.isChecking();
      // a contract already present is skipped whether or not checking is on
      int index = hasContract(info.getConid()) ? 1 : 0;
      {
         if (index != 0) {
            return;
         }
         // Parameter indexes in JDBC start at 1, so the binds that follow fill parameters 1
         // through 6.
         index = 1;
      }
      try {
         insertStatement.setInt(index++, info.getConid().getConid());
         insertStatement.setString(index++, info.getMarketingName());
         insertStatement.setString(index++, DbUtils.rebateFlag(info.getRebatePresent()));
         BigDecimal knockOutPrice = info.getKnockoutPrice();
         // A null knock-out price is stored as SQL null; otherwise the price is
         // written as the plain text of its decimal value, so 12.5 is stored as "12.5".
         insertStatement.setString(index++, knockOutPrice != null ? knockOutPrice.toPlainString() : null);
         IssuerITF ii = info.getIssuer();
         if (!checking) {
            insertStatement.setString(index++, null);
            insertStatement.setString(index++, null);
         }
         else if (ii != null) {
            insertStatement.setString(index++, ii.getIssuerId());
            insertStatement.setString(index++, ii.getIssuerName());
         }
         else {
            insertStatement.setString(index++, null);
            insertStatement.setString(index++, null);
         }
         insertStatement.executeUpdate();
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
   }


   /**
    * Find out if this contract has already been added.
    *
    * @param contractId - ID to search
    * @return true if contract exists in this table
    */
   public boolean hasContract(ContractID contractId) {
      // An SQL error is logged and reported as not found, so the caller may go on to insert a
      // contract that is already there.
      boolean result = false;
      ResultSet result1 = null;
      try {
         int index = 1;
         selectRebateStatement.setInt(index++, contractId.getConid());
         selectRebateStatement.execute();
         result1 = selectRebateStatement.getResultSet();
         if (result1.next()) {
            result = true;
         }
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
      finally {
         DbUtils.close(result1);
      }
      return result;
   }


   /**
    * Remove a contract from the table.
    *
    * @param contractId
    */
   public void removeContract(ContractID contractId) {
      try {
         int index = 1;
         deleteStatement.setInt(index++, contractId.getConid());
         deleteStatement.executeUpdate();
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
   }


   /**
    * Delete all stale records.
    */
   public void deleteStale() {
      try {
         deleteStaleStatement.executeUpdate();
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
   }


   /**
    * Delete all rows, then the stale records.
    */
   public void clearAll() {
      try
      {
         // Deleting every row first leaves the stale delete with nothing to remove, so the second
         // statement only finishes the pass.
         deleteAllStatement.executeUpdate();
         deleteStaleStatement.executeUpdate();
      }
      catch (SQLException e)
      {
         LogWriter.Error(this, e);
      }
   }
}
