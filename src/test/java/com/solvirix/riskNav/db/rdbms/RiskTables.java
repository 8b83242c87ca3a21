/*
 * Test helper that opens a named in-memory HSQLDB database and defines the SQL functions the risk
 * tables' queries call. It then creates the chosen categories' risk tables and a Portfolio table
 * with two rows. If no host adapter is set, it first installs one that reads the sample feed.
 */
package com.solvirix.riskNav.db.rdbms;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.solvirix.riskNav.mondrian.mdx.VegaMdxBuilder;

import host.Main;
import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FileRiskFeed;

/** A database of its own holding the program's risk tables and the portfolios 'Real' (id 0) and 'Other' (id 1). */
final class RiskTables {
   /**
    * The name selects the in-memory database, so tests with different names keep separate tables;
    * the null check leaves an adapter installed earlier in the JVM in place.
    */
   static Connection open(String name, TableNames... tables) throws Exception {
      if (Directory.getInstance().getIaAdapter() == null)
         Directory.getInstance().setIaAdapter(new HostAdapter(new FileRiskFeed(Paths.get(Main.SAMPLE))));
      Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
      Statement st = c.createStatement();
      // LS maps a negative size to 'S' and any other size, including zero, to 'L'.
      st.execute("CREATE FUNCTION LS(size NUMERIC) RETURNS VARCHAR(1) RETURN CASEWHEN(size < 0, 'S', 'L')");
      VegaMdxBuilder.createIbVrtFunction(c);
      VegaMdxBuilder.createVegaAdjustmentFunction(c);
      // A ConnectionSource over this single connection, whose getPooledResource gives
      // RiskMeasureTable null.
      ConnectionSource source = new ConnectionSource() {
         public Connection getConnection() { return c; }
         public ComboKeyLookup getPooledResource() { return null; }
      };
      for (TableNames t : tables) new RiskMeasureTable(source, t).createTable(false);
      // The identity ids line up with the pfId values that the tests' risk rows use.
      st.execute("CREATE TABLE Portfolio (id IDENTITY, portfolio VARCHAR(255), account VARCHAR(255), clearing VARCHAR(255), model VARCHAR(255))");
      st.execute("INSERT INTO Portfolio (portfolio, account, clearing, model) VALUES ('Real', '', '', ''), ('Other', '', '', '')");
      return c;
   }

   static void insert(Connection c, String table, String columns, String rows) throws SQLException {
      // The rows argument is raw SQL tuples concatenated into the statement, and each tuple must
      // end with values for the four appended columns.
      c.createStatement().execute("INSERT INTO " + table + " (" + columns + ", underId, scenarioId, symbol, assetOrder) VALUES " + rows);
   }
}
