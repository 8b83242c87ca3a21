/*
 * Runnable that calls RiskUpdater.reload for its owner with the stored value when run.
 */
package com.solvirix.riskNav.db.rdbms;

class ReloadTask implements Runnable {

   final String value;
   final RiskUpdater owner;

   ReloadTask(RiskUpdater owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      RiskUpdater.reload(owner, value);
   }
}
