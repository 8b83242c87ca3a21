/*
 * Manages the CashTable SQL table: recreating it, inserting one cash row per cash code and
 * account, flagging and restoring conversion values per portfolio, and deleting rows. Each
 * operation lazily prepares its own PreparedStatement on the shared connection and reuses it,
 * except under RiskDatabase skip checks, where it is prepared again on every call. SQL errors are
 * logged through LogWriter and never rethrown, so callers get no failure signal. Portfolio-scoped
 * statements reach rows through the Portfolio table's id for the given portfolio name.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.CannotResolveStore;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

public class CashStore {

   public static final String         TABLE_NAME = "CashTable";

   /**
    * Cached statements, null until first use and then reused by later calls on this instance.
    */
   private PreparedStatement insertStatement = null;
   private PreparedStatement deleteByPortfolioStatement = null;
   private PreparedStatement deleteAllStatement = null;
   private PreparedStatement resetConversionNaNStatement = null;
   private PreparedStatement resetConversionStatement = null;
   
   /**
    * Supplies the connection that every statement here is prepared on.
    */
   protected ConnectionProvider     database  = null;

   protected CashStore(ConnectionProvider database) {
      this.database = database;
   }

   public void createTable() {
      boolean checking = RiskDatabase.isChecking();
      int hash = hashCode();
      // Suffix for constraint and index names, taken from the instance hash; in checking mode
      // Integer.MIN_VALUE, whose Math.abs stays negative, becomes Integer.MAX_VALUE. Example: hash
      // -42 gives id 42 and the names cashKey42, riskConId42 and riskPortfolio42.
      int id = checking && hash == Integer.MIN_VALUE ? Integer.MAX_VALUE : Math.abs( hash );
      String dropSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
      // The primary key (cashId, pfId) allows one row per cash code per account; conversionIsNaN
      // is the one-character flag written by resetConversionNaN.
      String tableSql = "CREATE TABLE " + TABLE_NAME + " (cashId INTEGER not null, size DOUBLE, currency VARCHAR(45), conversion DOUBLE, conversionIsNaN CHAR(1) default null, cashType VARCHAR(90), pfId INTEGER not null, CONSTRAINT cashKey" + id + " PRIMARY KEY (cashId,  pfId))";
      String conidIndexSql = "CREATE INDEX riskConId" + id + " ON " + TABLE_NAME + "(cashId)";
      String portfolioIndexSql = "CREATE INDEX riskPortfolio" + id + " ON " + TABLE_NAME + "(pfId)";
      
      // Dropping first makes createTable rerunnable, and it discards all existing cash rows.
      DbUtils.executeStatements( this, database, TABLE_NAME, dropSql, tableSql, conidIndexSql, portfolioIndexSql );
   }
   
   public void insertCash( Currency currency, Double size, Double conversion, Boolean conversionIsNaN, CannotResolveStore.CashType cashType, String portfolio, AccountKey accountKey ) {
      // perform the sql insert operation
      if( RiskDatabase.isSkipChecks() || insertStatement == null ) {
         try {
            insertStatement = database.getConnection().prepareStatement( "INSERT INTO " + TABLE_NAME + " VALUES(?, ?, ?, ?, ?, ?, ?)" );
         } catch( SQLException ex ) {
            LogWriter.Error( this, ex );
         }
      }
      
      // The code depends only on currency and cash type (the second argument is fixed at 0), so
      // repeating a currency and type for one account hits the primary key and that insert is only
      // logged.
      int key = DbUtils.cashCode( currency, 0, cashType );
      final int accountId = AccountIdResolver.resolve( database, portfolio, accountKey );

      try {
         int parameterIndex = 1;
         // Bind order follows the CREATE TABLE column order: cashId, size, currency, conversion,
         // conversionIsNaN, cashType, pfId. currency and cashType must be non-null because
         // toString and name are called on them.
         insertStatement.setInt( parameterIndex++, key );
         DbUtils.bindDouble( insertStatement, parameterIndex++, size );
         insertStatement.setString( parameterIndex++, currency.toString() );
         DbUtils.bindDouble( insertStatement, parameterIndex++, conversion );
         DbUtils.bindBoolean( insertStatement, parameterIndex++, conversionIsNaN );
         insertStatement.setString( parameterIndex++, cashType.name() );
         insertStatement.setInt( parameterIndex++, accountId );
         insertStatement.execute();
      } catch( SQLException ex ) {
         LogWriter.Error( this, portfolio, accountKey, key, accountId, currency, size, cashType, ex );
      }
   }

   public void resetConversionNaN( Set<String> forPortfolios ) {
      boolean checking = RiskDatabase.isChecking();
      for( String portfolio : forPortfolios ) {
         resetConversionNaNForPortfolio( portfolio );
         // When not checking, the loop stops after the first portfolio the set's iterator returns;
         // an empty set does nothing.
         if( !checking ) break;
      }
   }
   
   private void resetConversionNaNForPortfolio( String portfolio ) {
      boolean skip = RiskDatabase.isSkipChecks();
      try {
         // With skip checks the statement is prepared again on every call, as in insertCash.
         if ( skip || resetConversionNaNStatement == null ) {
            resetConversionNaNStatement = database.getConnection().prepareStatement( 
                  "update " + TABLE_NAME + " set " +
                  "\tconversionIsNaN = casewhen(conversion = conversion + 1, 'T', null), " +
                  "\tconversion = casewhen(conversion = conversion + 1, null, conversion) " +
                  "where pfid in (select id from portfolio where portfolio = ?)" );
         }

         resetConversionNaNStatement.setString( 1, portfolio );
         resetConversionNaNStatement.executeUpdate();
      } catch ( SQLException ex ) {
         LogWriter.Error( this, ex );
      }
   }
   
   public void resetConversion( Set<String> forPortfolios ) {
      boolean checking = RiskDatabase.isChecking();
      for( String portfolio : forPortfolios ) {
         resetConversionForPortfolio( portfolio );
         if( !checking ) break;
      }
   }

   private void resetConversionForPortfolio( String portfolio ) {
      boolean skip = RiskDatabase.isSkipChecks();
      try {
         // With skip checks the statement is prepared again on every call, as in insertCash.
         if ( skip || resetConversionStatement == null ) {
            resetConversionStatement = database.getConnection().prepareStatement( 
                  "update " + TABLE_NAME + " set " + 
                  "    conversion = casewhen(conversionIsNaN = 'T', sqrt(-1), conversion), " +
                  "    conversionIsNaN = null " +
                  "where pfid in (select id from portfolio where portfolio = ?)");
         }

         resetConversionStatement.setString( 1, portfolio );
         resetConversionStatement.executeUpdate();
      } catch ( SQLException ex ) {
         LogWriter.Error( this, ex );
      }
   }
   
   public void deletePortfolioCash( String portfolio ) {
      // With skip checks the statement is prepared again on every call, as in insertCash.
      if( RiskDatabase.isSkipChecks() || deleteByPortfolioStatement == null ) {
         try {
            deleteByPortfolioStatement = database.getConnection().prepareStatement( "DELETE FROM " + TABLE_NAME + " WHERE pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?)" );
         } catch( SQLException e ) {
            LogWriter.Error( this, e );
         }
      }

      try {
         deleteByPortfolioStatement.setString( 1, portfolio );
      } catch( SQLException e ) {
         LogWriter.Error( this, e );
         // Returning here keeps execute from running after a failed bind.
         return;
      }

      try {
         deleteByPortfolioStatement.execute();
      } catch( SQLException e ) {
         LogWriter.Error( this, e );
      }
   }

   public void deleteAllCash() {
      // With skip checks the statement is prepared again on every call, as in insertCash.
      if( RiskDatabase.isSkipChecks() || deleteAllStatement == null ) {
         try {
            // Removes every row but keeps the table and its indexes.
            deleteAllStatement = database.getConnection().prepareStatement( "DELETE FROM " + TABLE_NAME );
         } catch( SQLException e ) {
            LogWriter.Error( this, e );
         }
      }

      try {
         deleteAllStatement.executeUpdate();
      } catch( SQLException e ) {
         LogWriter.Error( this, e );
      }
   }
   
}
