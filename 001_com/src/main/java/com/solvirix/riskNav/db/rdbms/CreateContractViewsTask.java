/*
 * Runnable that creates one contract view per RegularTableNames constant on the database's
 * connection, using SQL from RiskDatabase.contractViewSqlOf, and logs each result unless checks
 * are skipped; one Statement serves every view and is closed in finally.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.rdbms.RDBMS.RegularTableNames;

import java.sql.Statement;

class CreateContractViewsTask implements Runnable {

   final RiskDatabase views;

   CreateContractViewsTask(RiskDatabase views) {this.views = views; }

   @Override
   public void run() {
      boolean isSkipChecks = RiskDatabase.isSkipChecks();
      Statement create = null;
      try {
         create = views.getConnection().createStatement();
         for (RegularTableNames tn : RegularTableNames.values()) {
            // execute returns false when no result set comes back, as with DDL, so a normal create
            // logs !exec as true.
            boolean exec = create.execute(RiskDatabase.contractViewSqlOf(views, tn));
            if (!isSkipChecks) {
               LogWriter.Info(this, "View created:", tn.getContractView(), !exec);
            }
         }
      } catch (Exception ex) {
         // A failure stops the loop, so later views are not attempted, and the error is only
         // logged.
         LogWriter.Error(this, "Error during contract view creation", ex);
      } finally {
         DbUtils.close(create);
      }
   }
}
