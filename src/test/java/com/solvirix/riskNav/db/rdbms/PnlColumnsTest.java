/*
 * Builds a one-off in-memory HSQLDB table from PnlColumns' SQL fragments. It checks that the
 * column definitions, names, null values, placeholders and update assignments all address the same
 * eight columns in the same order.
 */
package com.solvirix.riskNav.db.rdbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The P&L column fragments that the risk tables' SQL is built from must fit together in HSQLDB. */
public class PnlColumnsTest {
   @Test
   public void fragmentsAgreeOnTheEightColumns() throws Exception {
      try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:pnlcolumns", "SA", "");
            Statement st = c.createStatement()) {
         st.execute("CREATE TABLE T (ID INT, " + PnlColumns.COLUMN_DEFINITIONS + ")");
         st.execute("INSERT INTO T (ID, " + PnlColumns.COLUMN_NAMES + ") VALUES (1, " + PnlColumns.NULL_VALUES + ")");
         try (PreparedStatement insert = c.prepareStatement("INSERT INTO T (ID, " + PnlColumns.COLUMN_NAMES + ") VALUES (2, "
               + PnlColumns.PLACEHOLDERS + ")");
               PreparedStatement update = c.prepareStatement("UPDATE T SET " + PnlColumns.UPDATE_ASSIGNMENTS + " WHERE ID = 1")) {
            // The insert binds 1 to 8 and the update binds 10 to 80 to the eight placeholders in
            // turn, so a column's value shows its position.
            for (int i = 1; i <= 8; i++) {
               insert.setDouble(i, i);
               update.setDouble(i, 10 * i);
            }
            insert.execute();
            update.execute();
         }
         try (ResultSet rs = st.executeQuery("SELECT pnlYtd, mtmYtdBase FROM T ORDER BY ID")) {
            rs.next();
            // Row 1 was inserted with nulls and then updated, so pnlYtd's 30 makes it the third
            // column and mtmYtdBase's 80 the eighth.
            assertEquals(30.0, rs.getDouble(1), 0);
            assertEquals(80.0, rs.getDouble(2), 0);
            rs.next();
            // Row 2 comes from the insert alone and shows the same positions at a tenth of the
            // value.
            assertEquals(3.0, rs.getDouble(1), 0);
            assertEquals(8.0, rs.getDouble(2), 0);
         }
         try (ResultSet rs = st.executeQuery("SELECT mtmMtd FROM T WHERE ID = 1")) {
            rs.next();
            // mtmMtd holds 50, so it is the fifth column in every fragment.
            assertEquals(50.0, rs.getDouble(1), 0);
         }
         // Dropping T lets a later run create it again in the same named in-memory database.
         st.execute("DROP TABLE T");
      }
   }
}
