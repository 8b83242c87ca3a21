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
 * Stores scenarios in a single table and remembers, per instance, which scenario ids it has
 * inserted. The prepared statements exist only after resetRows has run, so the finders and savers
 * depend on that call happening first.
 */
public class ScenarioDao {
    public final static String tableName = "Scenario";
    private ConnectionSource connectionProvider = null;
    private PreparedStatement insertStatement = null;
    private PreparedStatement selectStatement = null;
    private PreparedStatement deleteStatement = null;
    /**
     * Holds only ids saved through saveScenario, not the -1 and 0 rows added by resetRows, so
     * containsScenario reports false for those two.
     */
    private Set<Integer> scenarioIds = null;

    public ScenarioDao(ConnectionSource provider) {
        connectionProvider = provider;
        scenarioIds = new HashSet<Integer>();
    }

    public void createTable() {
        DbUtils.recreateTable(ScenarioDao.this, connectionProvider, tableName,
                "DROP TABLE IF EXISTS " + tableName,
                "CREATE TABLE " + tableName + "(scenId INTEGER not null PRIMARY KEY, price DECIMAL, volatility DECIMAL, interestRate INTEGER)");
    }

    public void resetRows() {
        try {
            Connection conn = connectionProvider.getConnection();
            // Prepares the statements and inserts the zero-valued scenarios with ids -1 and 0.
            insertStatement = conn.prepareStatement("INSERT INTO " + tableName + " VALUES(?, ?, ?, ?)");
            // The scenId > 0 condition keeps the zero-valued rows with ids -1 and 0 out of every
            // lookup.
            selectStatement = conn.prepareStatement("SELECT scenId FROM " + tableName + " WHERE price = ? AND volatility = ? AND interestRate = ? AND scenId > 0");
            deleteStatement = conn.prepareStatement("DELETE FROM " + tableName);
            insertStatement.setInt(1, -1);
            // The scale of 6 fixes how the zero value is written to both decimal columns.
            BigDecimal price = new BigDecimal(0.0).setScale(6);
            DbUtils.setDecimal(insertStatement, 2, price);
            DbUtils.setDecimal(insertStatement, 3, price);
            insertStatement.setInt(4, 0);
            insertStatement.executeUpdate();

            // The parameters from the previous insert are still bound, so only the id changes:
            // both rows carry zero price, volatility and rate.
            insertStatement.setInt(1, 0);
            insertStatement.executeUpdate();
        } catch (SQLException e) {
            LogWriter.Error(ScenarioDao.this, new Object[]{e});
        }

    }

    /**
     * Finds specified scenario and returns its id.
     * @param price Price.
     * @param volatility Volatility.
     * @param interestRate Interest rate.
     * @return ID of the specified scenario or null if one was not found.
     */
    public Integer findScenarioId(Double price, Double volatility, Integer interestRate) {
        // Stays null when no row matches or the query fails, and the caller cannot tell those two
        // cases apart.
        Integer scenId = null;
        ResultSet rs = null;
        try {
            DbUtils.setDecimal(selectStatement, 1, price);
            DbUtils.setDecimal(selectStatement, 2, volatility);
            selectStatement.setInt(3, interestRate);
            rs = selectStatement.executeQuery();
            // Only the first matching row is read; any other id with the same values is ignored.
            if (rs.next()) {
                scenId = rs.getInt(1);
            }
        } catch (SQLException e) {
            LogWriter.Error(ScenarioDao.this, new Object[]{e});
        } finally {
            // The statement itself stays open so later calls can reuse it; only the result set is
            // closed.
            DbUtils.closeQuietly(rs);
        }
        return scenId;
    }

    /**
     * Saves a scenario.
     * @param bean Scenario to save.
     * @return boolean False if a scenario with the same id was already saved,
     * true otherwise.
     */
    public boolean saveScenario(RiskScenarioITF bean) {
        // Skip scenarios whose id was already saved.
        try {
            // The check uses the in-memory set, so rows already in the table from another instance
            // are not seen here.
            if (containsScenario(bean.getScenarioId())) {
                return false;
            }
            insertStatement.setInt(1, bean.getScenarioId());
            DbUtils.setDecimal(insertStatement, 2, bean.getExtendedAttribute(RiskScenarioDescriptors.PRICE));
            DbUtils.setDecimal(insertStatement, 3, bean.getExtendedAttribute(RiskScenarioDescriptors.VOLATILITY));
            BigDecimal interestRate = bean.getExtendedAttribute(RiskScenarioDescriptors.INTEREST_RATE);
            if (interestRate != null) {
                // Stored as a whole number of hundredths: 0.0525 times 100 is 5.25, and intValue
                // truncates it to 5.
                insertStatement.setInt(4, interestRate.multiply(new BigDecimal(100)).intValue());
            } else {
                insertStatement.setNull(4, java.sql.Types.INTEGER);
            }
            insertStatement.executeUpdate();
            // Reached only after a successful insert, so a failed insert leaves the id free to be
            // retried.
            scenarioIds.add(bean.getScenarioId());
        } catch (SQLException e) {
            LogWriter.Error(ScenarioDao.this, new Object[]{e});
        }
        // Also returned when the insert failed and was only logged, so true does not prove a row
        // was written.
        return true;
    }

    /**
     * Checks to see if specified scenario was saved by this object.
     * @param scenarioId Scenario id.
     * @return True if scenario was saved, false if not.
     */
    public boolean containsScenario(int scenarioId) {
        return scenarioIds.contains(scenarioId);
    }

    /**
     * Removes all rows from this table.
     */
    public void clearScenarios() {
        try {
            // Clears scenarioIds too, so ids saved earlier can be saved again.
            deleteStatement.executeUpdate();
            scenarioIds.clear();
        } catch (SQLException e) {
            LogWriter.Error(ScenarioDao.this, new Object[]{e});
        }
    }

}
