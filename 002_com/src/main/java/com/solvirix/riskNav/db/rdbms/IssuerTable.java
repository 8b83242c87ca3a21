/*
 * Keeps an issuer table keyed by issuer id, holding each issuer's type, name and industry sector,
 * group and subgroup. The table is built lazily on the first insert, and each SQL statement is
 * prepared on first use and then reused. insertIssuer calls ensureTable, then skips ids that
 * hasIssuer already finds, so each id is written at most once. deleteIssuer and deleteOrphans
 * remove issuers that no row of the bond risk table refers to. The shared created flag gates reads
 * and deletes: until an insert has run, hasIssuer reports false and deletions return at once. All
 * work happens only while RiskUpdater.getSentinel() returns null, and SQL errors are logged, not
 * rethrown.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;

public class IssuerTable
   {
   public static final String TABLE = "Issuer";

   private static final String ISSUER_ID_COLUMN = "issuerId";
   private static final String TYPE_COLUMN = "type";
   private static final String NAME_COLUMN = "name";

   private static final String SECTOR_COLUMN = "industrySector";
   private static final String GROUP_COLUMN = "industryGroup";
   private static final String SUB_GROUP_COLUMN = "industrySubGroup";

   private RiskDatabase connections = null;
   /**
    * Set only by ensureTable; read by hasIssuer, deleteIssuer and deleteOrphans to tell whether
    * this instance has set up the table.
    */
   private boolean created = false;

   /**
    * Each statement is prepared on first use on the connection from connections.getConnection()
    * and kept; parameters are bound again on every call.
    */
   private PreparedStatement insertStatement = null;
   private PreparedStatement selectTypeStatement = null;
   private PreparedStatement deleteOrphansStatement = null;
   private PreparedStatement deleteUnusedStatement = null;

   public IssuerTable(final RiskDatabase _connections)
      {
      this.connections = _connections;
      }

   /**
    * Drops any existing table and then builds it anew with an index on the id column, so rows left
    * from earlier runs are lost.
    */
   private void createTable()
      {
      DbUtils.recreateTable(this,
                         connections,
                         TABLE,
                         "DROP TABLE IF EXISTS " + TABLE,
                         "CREATE TABLE " + TABLE + " ("
                            + ISSUER_ID_COLUMN + " VARCHAR(45) not null PRIMARY KEY"
                            + ", " + TYPE_COLUMN + " VARCHAR(10)"
                            + ", " + NAME_COLUMN + " VARCHAR(255)"
                            + ", " + SECTOR_COLUMN + " VARCHAR(255)"
                            + ", " + GROUP_COLUMN + " VARCHAR(255)"
                            + ", " + SUB_GROUP_COLUMN + " VARCHAR(255)" + " )",

                         "CREATE INDEX " + "bondIssuerDataId " + "ON " + TABLE + "(" + ISSUER_ID_COLUMN + ")"
                         );
      }

   /**
    * Recreates the table at most once per instance; when the sentinel is non-null it marks the
    * table as created without touching the database.
    */
   private void ensureTable()
      {
      if (RiskUpdater.getSentinel() == null)
         {
         if (this.created)
            return;
         this.createTable();
         }

      this.created = true;
      }

   /**
    * Removes the row for the id only if no bond risk row has the same id; the id is bound twice,
    * once for the outer delete and once for the subquery.
    */
   public void deleteIssuer(final String _issuerId)
      {
      if (RiskUpdater.getSentinel() == null)
         {
         try
            {
            // Nothing can have been inserted by this instance yet, so there is nothing to delete.
            if (this.created == false)
               return;

            if (RiskUpdater.getSentinel() == null)
               if (this.deleteUnusedStatement == null)
                  deleteUnusedStatement = connections.getConnection()
                     .prepareStatement("DELETE FROM " + TABLE + " WHERE " + ISSUER_ID_COLUMN + " = ? AND NOT EXISTS (SELECT " + ISSUER_ID_COLUMN + " FROM "
                                          + TableNames.Bond.getRiskTable()
                                          + " WHERE " + ISSUER_ID_COLUMN + " = ?)");
            this.deleteUnusedStatement.setString(1, _issuerId);
            this.deleteUnusedStatement.setString(2, _issuerId);
            this.deleteUnusedStatement.executeUpdate();
            }
         catch (final SQLException e)
            {
            LogWriter.Error(this, e);
            }
         }
      }

   /**
    * Bulk form of deleteIssuer: the set difference of issuer ids minus bond risk ids selects every
    * issuer with no bond, and those rows are deleted in one statement.
    */
   public void deleteOrphans()
      {
      if (RiskUpdater.getSentinel() == null)
         {
         try
            {
            if (this.created == false)
               return;

            if (RiskUpdater.getSentinel() == null)
               if (this.deleteOrphansStatement == null)
                  deleteOrphansStatement = connections.getConnection()
                     .prepareStatement("DELETE FROM " + TABLE + " WHERE " + ISSUER_ID_COLUMN + " IN (SELECT " + ISSUER_ID_COLUMN + " FROM " + TABLE
                                          + " MINUS SELECT " + ISSUER_ID_COLUMN + " FROM " + TableNames.Bond.getRiskTable()
                                          + ")");
            this.deleteOrphansStatement.executeUpdate();
            }
         catch (final SQLException e)
            {
            LogWriter.Error(this, e);
            }
         }
      }

   /**
    * First write wins: inserting issuer "A" with type X and then again with type Y leaves the row
    * with type X, because the second call returns at the hasIssuer check.
    */
   public void insertIssuer(final IssuerITF _issuer, final IndustryGroup _IndustryGroup)
      {
      if (RiskUpdater.getSentinel() == null)
         {
         try
            {
            // Must run before hasIssuer, which returns false while the created flag is unset.
            ensureTable();

            if (RiskUpdater.getSentinel() == null)
               if (hasIssuer(_issuer.getIssuerId()) == true)
                  return;

            if (RiskUpdater.getSentinel() == null)
               if (this.insertStatement == null)
                  insertStatement = connections.getConnection().prepareStatement("INSERT INTO " + TABLE + " VALUES(?, ?, ?, ?, ?, ?)");

            this.insertStatement.setString(1, _issuer.getIssuerId());
            IssuerITF.IssuerType issuerType;
            if (RiskUpdater.getSentinel() == null)
               issuerType = _issuer.getIssuerType();
            else
               issuerType = null;

            if (RiskUpdater.getSentinel() == null)
               if (issuerType == null)
                  {
                  // A missing type is stored as the UNKNOWN name and reported as a warning instead
                  // of failing the insert.
                  issuerType = IssuerITF.IssuerType.UNKNOWN;
                  LogWriter.Warn(this, "Missing type param for issuer!", _issuer.getIssuerId(), _issuer.getIssuerName());
                  }
            this.insertStatement.setString(2, issuerType.name());
            this.insertStatement.setString(3, _issuer.getIssuerName());
            // Without an industry group, all three classification columns get empty strings rather
            // than SQL NULL.
            this.insertStatement.setString(4, (RiskUpdater.getSentinel() == null) ? ((_IndustryGroup == null) ? ""
                  : _IndustryGroup.getSector()) : null);
            this.insertStatement.setString(5, (RiskUpdater.getSentinel() == null) ? ((_IndustryGroup == null) ? ""
                  : _IndustryGroup.getGroup()) : null);
            this.insertStatement.setString(6, (RiskUpdater.getSentinel() == null) ? ((_IndustryGroup == null) ? ""
                  : _IndustryGroup.getSubgroup())
                  : null);

            this.insertStatement.executeUpdate();
            }
         catch (final SQLException e)
            {
            LogWriter.Error(this, e);
            }
         }
      }

   /**
    * Looks up the id with a single-column select and reports whether a row came back; it answers
    * false before the table is created or when the query throws, since found keeps its initial
    * value.
    */
   public boolean hasIssuer(final String _issuerId)
      {
      if (RiskUpdater.getSentinel() == null)
         {
         if (RiskUpdater.getSentinel() == null)
            if (this.created == false)
               return false;

         boolean found = false;
         ResultSet rs = null;
         try
            {
            if (RiskUpdater.getSentinel() == null)
               if (this.selectTypeStatement == null)
                  selectTypeStatement = connections.getConnection().prepareStatement("SELECT " + TYPE_COLUMN + " FROM " + TABLE + " WHERE "
                                                                                        + ISSUER_ID_COLUMN + " = ?");
            this.selectTypeStatement.setString(1, _issuerId);

            if (RiskUpdater.getSentinel() == null)
               this.selectTypeStatement.execute();
            rs = selectTypeStatement.getResultSet();

            if (RiskUpdater.getSentinel() == null)
               found = rs.next();
            }
         catch (final SQLException e)
            {
            LogWriter.Error(this, e);
            }
         finally
            {
            // Closes the result set even on error, while the prepared statement stays open for the
            // next lookup.
            DbUtils.close(rs);
            }
         return found;
         }
      // When the sentinel is set, answers from the created flag alone without querying.
      return this.created;
      }
   }
