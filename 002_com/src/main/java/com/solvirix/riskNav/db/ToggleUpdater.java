/*
 * Runnable that, when run, hands its stored flag to RiskSubscriptionController.runApplyPause for
 * the owning controller.
 */
package com.solvirix.riskNav.db;

class ToggleUpdater implements Runnable {
   final boolean                    flag;
   final RiskSubscriptionController owner;

   ToggleUpdater(RiskSubscriptionController owner, boolean flag) {
      this.owner = owner;
      this.flag = flag;
   }

   @Override
   public void run() {
      RiskSubscriptionController.runApplyPause(owner, flag);
   }
}
