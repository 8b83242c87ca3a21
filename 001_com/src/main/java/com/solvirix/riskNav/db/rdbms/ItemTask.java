/*
 * Runnable that hands one bond risk entry to the owner's bond tracker when run.
 */
package com.solvirix.riskNav.db.rdbms;

class ItemTask implements Runnable {

   final BondRiskEntry item;
   final RiskUpdater owner;

   ItemTask(RiskUpdater owner, BondRiskEntry item) {
      this.owner = owner;
      this.item = item;
   }
   @Override
   public void run() {
      RiskUpdater.getBondTracker(owner).track(item);
   }
}
