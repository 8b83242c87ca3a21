package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import riskfeed.api.RiskScenarioDescriptors;
import riskfeed.api.RiskScenarioITF;

/**
 * SQL table that holds the mappings between scenario id values and combinations of price, volatility and
 * interest rate params.
 */
public class ScenarioTable {

   public static final String TABLE_NAME = "Scenario";

   /**
    * These are the JDBC parameter positions of the insert and match the column order scenId,
    * price, volatility, interestRate.
    */
   private static final int IDX_SCENARIO_ID = 1;
   private static final int IDX_PRICE = 2;
   private static final int IDX_VOL = 3;
   private static final int IDX_INTEREST_RATE = 4;

   private ConnectionProvider database = null;
   private PreparedStatement insertStatement = null;
   private PreparedStatement selectStatement = null;
   private PreparedStatement deleteStatement = null;
   /**
    * Ids of the scenarios inserted so far.
    */
   private Set<Integer> scenarioIds = null;


   /**
    * Constructor
    *
    * @param database
    */
   public ScenarioTable(ConnectionProvider database) {
      this.database = database;
      scenarioIds = new HashSet<>();
   }

   /**
    * Recreate schema of this table.
    */
   public void createTable() {
      final String drop = "DROP TABLE IF EXISTS " + TABLE_NAME;
      final String create = "CREATE TABLE " + TABLE_NAME + "(scenId INTEGER not null PRIMARY KEY, price DECIMAL, volatility DECIMAL, interestRate INTEGER)";
      DbUtils.createTable(this, database, TABLE_NAME, drop, create);
   }

   /**
    * Prepare all SQL statements
    */
   public void prepareStatements() {
      try {
         Connection connection = database.getConnection();
         insertStatement = connection.prepareStatement("INSERT INTO Scenario VALUES(?, ?, ?, ?)");
         // The filter scenId > 0 keeps the reserved rows -1 and 0 out of lookups even though they
         // carry the same zero values.
         selectStatement = connection.prepareStatement("SELECT scenId FROM Scenario WHERE price = ? AND volatility = ? AND interestRate = ? AND scenId > 0");
         deleteStatement = connection.prepareStatement("DELETE FROM Scenario");
         /* insert the reserved scenarios -1 and 0 with zero price, volatility and interest rate */
         insertStatement.setInt(IDX_SCENARIO_ID, -1);
         // A scale of 6 gives the stored zero six decimal places, so it reads back as 0.000000.
         BigDecimal notAvailableDecimal = (new BigDecimal(0.00)).setScale(6);
         DbUtils.bindDecimal(insertStatement, IDX_PRICE, notAvailableDecimal);
         DbUtils.bindDecimal(insertStatement, IDX_VOL, notAvailableDecimal);
         insertStatement.setInt(IDX_INTEREST_RATE, 0);
         insertStatement.executeUpdate();
         // The price, volatility and interest rate bound for row -1 are still set, so row 0 gets
         // the same zero values.
         insertStatement.setInt(IDX_SCENARIO_ID, 0);
         insertStatement.executeUpdate();
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
   }


   /**
    * Find out scenario id for the given combination of scenario params (price, volatility and interest rate)
    *
    * @param price         price in scenario
    * @param volatility    volatility in scenario
    * @param interestRate  interest rate, times 100 (turned into integer)
    * @return scenario id, or null if none was found
    */
   public Integer findScenarioId(Double price, Double volatility, Integer interestRate) {
      Integer result = null;
      // With skip checks on, the result is 1 or 0, meaning a match or no match, not the scenario
      // id.
      boolean members = RiskDatabase.isSkipChecks();
      ResultSet result1 = null;
      try {
         int index = 1;
         DbUtils.bindDouble(selectStatement, index++, price);
         DbUtils.bindDouble(selectStatement, index++, volatility);
         // Unboxing a null interest rate here throws a NullPointerException.
         selectStatement.setInt(index++, interestRate);
         result1 = selectStatement.executeQuery();
         int next = result1.next() ? 1 : 0;
         if (members) {
            result = next;
         }
         else if (next != 0) {
            result = result1.getInt(1);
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
    * Add a new scenario to the table. Scenario params are encapsulated in scenario object, which will give us scenario
    * id as a unique row key
    *
    * @param scenario
    * @return false if scenario was already added previously
    */
   public boolean addScenario(RiskScenarioITF scenario) {
      boolean members = RiskDatabase.isSkipChecks();
      // Presence is checked against the ids held in memory rather than the table, so rows written
      // before this object existed, or the reserved ids -1 and 0, are not seen.
      boolean contained = containsScenario(scenario.getScenarioId());
      if (members) {
         return contained;
      }
      if (contained) {
         return false;
      }
      try
      {
         insertStatement.setInt(IDX_SCENARIO_ID, scenario.getScenarioId());
         DbUtils.bindDecimal(insertStatement, IDX_PRICE, (BigDecimal) scenario.getExtendedAttribute(RiskScenarioDescriptors.PRICE));
         DbUtils.bindDecimal(insertStatement, IDX_VOL, (BigDecimal) scenario.getExtendedAttribute(RiskScenarioDescriptors.VOLATILITY));
         BigDecimal intRate = (BigDecimal) scenario.getExtendedAttribute(RiskScenarioDescriptors.INTEREST_RATE);
         if (intRate != null) {
            // The rate is stored as a whole number of hundredths; 0.0375 becomes 3 because
            // intValue drops the fraction.
            insertStatement.setInt(IDX_INTEREST_RATE, intRate.multiply(new BigDecimal(100)).intValue());
         } else {
            insertStatement.setNull(IDX_INTEREST_RATE, java.sql.Types.INTEGER);
         }
         insertStatement.executeUpdate();
         // The id is recorded only after a successful insert, so a failed insert can be tried
         // again; the method still returns true.
         scenarioIds.add(scenario.getScenarioId());
      }
      catch (SQLException e) {
         LogWriter.Error(this, e);
      }
      return true;
   }


   /**
    * Find out if scenario id is already in the table, or not.
    *
    * @param scenarioId
    */
   public boolean containsScenario(int scenarioId) {
      return scenarioIds.contains(scenarioId);
   }


   /**
    * delete all rows from this table.
    */
   public void clearAll() {
      try {
         // The in-memory id set is cleared too, so containsScenario no longer reports scenarios that
         // were deleted here.
         deleteStatement.executeUpdate();
         scenarioIds.clear();
      }
      catch (SQLException e)
      {
         LogWriter.Error(this, e);
      }

   }
}
