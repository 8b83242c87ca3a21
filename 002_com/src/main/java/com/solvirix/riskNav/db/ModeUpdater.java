/*
 * Runnable that, when run, passes its stored flag to RiskSubscriptionController.setRefreshPending
 * for the owning controller.
 */
package com.solvirix.riskNav.db;

class ModeUpdater implements Runnable {
   final boolean                    flag;
   final RiskSubscriptionController owner;

   ModeUpdater(RiskSubscriptionController owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   @Override
   public void run() {
      RiskSubscriptionController.setRefreshPending(owner, flag);
   }
}
