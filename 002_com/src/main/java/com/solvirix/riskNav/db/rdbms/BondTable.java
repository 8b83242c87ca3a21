/*
 * Keeps a database table of bond contract details, one row per contract id, with an issuer table
 * that it fills and prunes alongside it. The first addContract call drops and rebuilds the table
 * through initialize. Until then the lookup and removal methods do nothing and return false or
 * null. Each SQL statement is prepared once on the connection from RiskDatabase and then reused.
 * Contract rows are deleted only when the bond risk table no longer holds their id, and issuers
 * are cleaned up after contracts.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;

public class BondTable {

   /**
    * Supplies the connection for every statement and is passed on to the issuer table.
    */
   private RiskDatabase connectionSource = null;

   /**
    * Set only after the table has been recreated and the issuer table built. Every public method
    * except addContract checks it and skips its work while it is false.
    */
   private boolean ready = false;

   /**
    * Null until initialize runs.
    */
   private IssuerTable issuerCache = null;

   private PreparedStatement insertStatement = null;

   /**
    * Shared by exists and lookupIssuerId, and whichever of them runs first prepares it.
    */
   private PreparedStatement issuerQuery = null;

   private PreparedStatement staleDeleteStatement = null;

   private PreparedStatement removeStatement = null;

   private static String tableName()
   {
      return TableNames.Bond.getContractTable();
   }

   private void createTable() {
      // Suffix built from the instance hash and the clock, so that index names from separate calls
      // differ.
      long tag = Math.abs(hashCode() * System.currentTimeMillis());

      String drop = "DROP TABLE IF EXISTS " + tableName();
      // The column order here fixes the order of the 17 placeholders bound in addContract, so
      // adding or moving a column means changing both.
      String create = "CREATE TABLE " + tableName() + " (" + 
            "conId"     + " INTEGER not null PRIMARY KEY, " +
            "symbol"    + " VARCHAR(255), " +
            "description" + " VARCHAR(255), " +
            "assetType" + " VARCHAR(255), " +
            "issuerId"  + " VARCHAR(45) not null, " +
            "maturity"  + " VARCHAR(10), " +
            "cRate"     + " VARCHAR(255), " +
            "cType"     + " VARCHAR(15), " +
            "opt"       + " VARCHAR(15), " +
            "rating"    + " VARCHAR(255), " +
            "assetOrder" + " BIGINT," +
            "currency"  + " VARCHAR(45)," +
            "state"     + " VARCHAR(45)"  + 
            ", " + "country"  + " VARCHAR(255)" +
            ", " + "issuerCountry"  + " VARCHAR(255)"+
            ", " + "parentCountry"  + " VARCHAR(255)"+
            ", " + "ultParCountry"  + " VARCHAR(255)"+

            ")";
      String idx0 = "CREATE INDEX bondConId" + tag + " ON " + tableName() + "(" + "conId" + ")";
      String idx1 = "CREATE INDEX bondIssuerId" + tag + " ON " + tableName() + "(" + "issuerId" + ")";

      // The drop, create and two index statements are handed over together with the connection
      // source.
      DbUtils.recreateTable(this, this.connectionSource, tableName(), drop, create, idx0, idx1);
   }

   /**
    * Synchronized with the ready check, so concurrent first calls recreate the table only once.
    * Later calls return at once, which keeps the stored rows.
    */
   private synchronized void initialize()
   {
      if (this.ready) {
         return;
      }

      createTable();

      this.issuerCache = new IssuerTable(this.connectionSource);

      // Set last, so other methods only see ready once both the table and the issuer table exist.
      this.ready = true;
   }

   public BondTable(RiskDatabase source)
   {
      this.connectionSource = source;
   }

   /**
    * True only when the table is initialized and a row with this contract id is found. For
    * example, id 1234 stored earlier makes result.next() true. SQL errors are logged and give
    * false.
    */
   public boolean exists(ContractID conid) {
      if (this.ready == true) {
         ResultSet result = null;
         try {
            if (this.issuerQuery == null) {
               this.issuerQuery = this.connectionSource.getConnection().prepareStatement(
                     "SELECT " + "issuerId" + " FROM " + tableName() + " WHERE conId = ?");
            }

            this.issuerQuery.setInt(1, conid.getConid());
            this.issuerQuery.execute();
            result = this.issuerQuery.getResultSet();
            return result.next();
         }
         catch (SQLException ex) {
            LogWriter.Error(this, ex);
         }
         finally {
            // Closes the result set on every path, including the return from inside the try.
            DbUtils.close(result);
         }
      }
      return false;
   }

   /**
    * Returns the stored issuer id, or "-" for a contract added without an issuer. Returns null
    * when not initialized, when no row matches, or after a logged SQL error.
    */
   public String lookupIssuerId(ContractID id)
   {
      if (this.ready == true) {
         ResultSet result = null;
         try {
            if (this.issuerQuery == null) {
               this.issuerQuery = this.connectionSource.getConnection().prepareStatement(
                     "SELECT " + "issuerId" + " FROM " + tableName() + " WHERE conId = ?");
            }

            this.issuerQuery.setInt(1, id.getConid());
            this.issuerQuery.execute();
            result = this.issuerQuery.getResultSet();
            if (result.next()) {
               return result.getString(1);
            }
         }
         catch (SQLException ex) {
            LogWriter.Error(this, ex);
         }
         finally {
            DbUtils.close(result);
         }
      }
      return null;
   }

   /**
    * Inserts each contract id at most once, and a second call with the same id leaves the stored
    * row unchanged.
    */
   public void addContract(ContractDetails contract)
   {
      initialize();

      // Skipping ids that are already stored avoids a primary key violation on conId.
      if (exists(contract.getConid())) {
         return;
      }

      try {
         if (this.insertStatement == null) {
            this.insertStatement = this.connectionSource.getConnection().prepareStatement(
                  "INSERT INTO " + tableName() + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
         }

         IssuerITF issuer = contract.getIssuer();
         IndustryGroup industry = contract.getIndustryGroup();
         // The issuer row is written before the bond row. With no issuer, only a warning is
         // logged.
         if (issuer != null) {
            this.issuerCache.insertIssuer(issuer, industry);
         } else {
            LogWriter.Warn(this, "Missing Issuer for bond contract!", contract.getConid(),
                           contract.getLabel());
         }

         this.insertStatement.setInt(1, contract.getConid().getConid());
         this.insertStatement.setString(2, contract.getUnderlying());
         this.insertStatement.setString(3, contract.getLabel());
         this.insertStatement.setString(4, contract.getAssetType());

         // issuerId is declared not null, so a missing issuer is stored as "-" instead.
         this.insertStatement.setString(5, issuer == null ? "-" : issuer.getIssuerId());
         this.insertStatement.setString(6, contract.getMaturity());
         this.insertStatement.setString(7, contract.getCouponRate());

         ContractParameterDescriptors.CouponType cpnType = contract.getCouponType();
         if (cpnType == null) {
            LogWriter.Warn(this, "Missing Coupon type for bond contract!", contract.getConid(),
                           contract.getLabel());
         }

         // A missing coupon type is stored as SQL null after the warning rather than rejected.
         this.insertStatement.setString(8, cpnType == null ? null : cpnType.name());

         ContractParameterDescriptors.Optionality optionality = contract.getOptionality();
         if (optionality == null) {
            LogWriter.Warn(this, "Missing Optionality for bond contract!", contract.getConid(),
                           contract.getLabel());
         }

         this.insertStatement.setString(9, optionality == null ? null : optionality.name());

         this.insertStatement.setString(10, contract.getMoodysRating());
         // The lookup id fills the assetOrder column.
         this.insertStatement.setLong(11, contract.getLookupId());
         this.insertStatement.setString(12, contract.getSettlementCurrency());
         
         this.insertStatement.setString(13, contract.getState());
         this.insertStatement.setString(14, contract.getCountryOfIssue());
         this.insertStatement.setString(15, contract.getIssuerCountry());
         this.insertStatement.setString(16, contract.getParentCountry());
         this.insertStatement.setString(17, contract.getUltimateParentCountry());
         this.insertStatement.executeUpdate();
      }
      catch (SQLException ex) {
         // Failures are logged and not rethrown, so callers cannot tell whether the row was
         // written.
         LogWriter.Error(this, ex);
      }
   }

   /**
    * Does nothing before initialization.
    */
   public void removeStale()
   {
      if (this.ready == true) {
         try {
            if (this.staleDeleteStatement == null) {
               // deletes every bond contract that no longer has a row in the risk table
               this.staleDeleteStatement = this.connectionSource.getConnection()
                     .prepareStatement("DELETE FROM " + tableName() + " WHERE " + "CONID" + " IN (" +
                                             "SELECT " + "CONID" + " FROM " + tableName() + " MINUS SELECT " +
                                             "CONID" + " FROM " + 
                                             TableNames.Bond.getRiskTable() + ")");
            }

            this.staleDeleteStatement.executeUpdate();

            // Called after the bond delete, so it runs against the table with the stale rows
            // already gone.
            this.issuerCache.deleteOrphans();
         }
         catch (SQLException ex) {
            LogWriter.Error(this, ex);
         }
      }
   }

   /**
    * Deletes one contract and then asks the issuer table to delete its issuer. Does nothing before
    * initialization.
    */
   public void removeContract(ContractID conid)
   {
      if (this.ready == true) {
         try {
            if (this.removeStatement == null) {
               // only deletes the contract when the risk table no longer references it
               this.removeStatement = this.connectionSource.getConnection().prepareStatement("DELETE FROM " + tableName() +
                           " WHERE " + "CONID" + " = ? AND NOT EXISTS " + "(SELECT " + "CONID" + " FROM " +
                           TableNames.Bond.getRiskTable() + " WHERE " + "CONID" + " = ?)");
            }

            // Read before the delete, because once the row is removed its issuer id is gone.
            String issuerId = lookupIssuerId(conid);

            this.removeStatement.setInt(1, conid.getConid());
            // The same id fills both placeholders: the row to delete and the check against the
            // risk table.
            this.removeStatement.setInt(2, conid.getConid());
            this.removeStatement.executeUpdate();

            // Called whenever an issuer id was found, including "-", whether or not the delete
            // removed a row.
            if (issuerId != null) {
               this.issuerCache.deleteIssuer(issuerId);
            }
         }
         catch (SQLException ex) {
            LogWriter.Error(this, ex);
         }
      }
   }

   /**
    * Synchronized like initialize, so callers see the ready value set there.
    */
   public synchronized boolean isInitialized()
   {
      return this.ready;
   }
}
