/*
 * Runnable that clears the margins held under one key in the owner's equity store, or does nothing
 * when the owner has no store.
 */
package com.solvirix.riskNav.db.rdbms;

class ClearKeyTask implements Runnable {

   final String key;
   final RiskUpdater owner;

   ClearKeyTask(RiskUpdater owner, String key) {
      this.owner = owner;
      this.key = key;
   }

   @Override
   public void run() {
      EquityStore equityState = owner.getEquityState();
      boolean isSkipChecks = RiskDatabase.isSkipChecks();
      if (equityState != null) {
         equityState.clearMargins(key);
      }
   }
}
