package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

import java.util.Map;

/**
 * Runnable that pushes vega updates for contracts to every registered table handler, then
 * schedules the callback.
 */
class NotifyAllTablesTask implements Runnable {

   final String name;
   final Map params;
   final Runnable callback;
   final long timeout;
   final RiskUpdater owner;

   NotifyAllTablesTask(RiskUpdater owner, String name, Map params, Runnable callback, long timeout) {
      this.owner = owner;
      this.name = name;
      this.params = params;
      this.callback = callback;
      this.timeout = timeout;
   }

   @Override
   public void run() {
      boolean isChecking = RiskDatabase.isChecking();
      for (RiskTableStatements rts : RiskUpdater.getHandlers(owner).values()) {
         rts.updateVegaForContracts(name, params);
         // When checking is off, the loop moves on to the next handler; the callback is scheduled
         // once every handler has been updated.
         if (!isChecking) {
            continue;
         }
      }
      Messages.runAfter(callback, timeout);
   }
}
