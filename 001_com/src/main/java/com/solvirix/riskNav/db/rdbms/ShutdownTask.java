/*
 * Runnable that sends SHUTDOWN through the owner's connection and then counts down the latch so a
 * thread waiting on it can continue.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;

class ShutdownTask implements Runnable {

   final CountDownLatch latch;
   final RiskUpdater owner;

   ShutdownTask(RiskUpdater owner, CountDownLatch latch) {this.owner = owner; this.latch = latch; }

   @Override
   public void run() {
      boolean isChecking = RiskDatabase.isChecking();
      Statement stm = null;
      try {
         stm = RiskUpdater.getConnectionOf(owner).createStatement();
         stm.execute("SHUTDOWN");
      } catch (SQLException ex) {
         LogWriter.Warn(owner, ex);
      } finally {
         // Counting down in finally releases the waiter whether SHUTDOWN succeeded or threw; an
         // SQLException is only logged as a warning.
         latch.countDown();
         if (!isChecking || (stm != null)) {
            try {
               stm.close();
            } catch (SQLException ex) {
               LogWriter.Warn(this, ex);
            }
         }
      }
   }
}
