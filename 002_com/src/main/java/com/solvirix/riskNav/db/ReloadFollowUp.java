/*
 * Runnable scheduled by ReloadTask. It refreshes the OLAP model, forces a measure refresh for the
 * controller's owner, then refreshes the portfolio's variant.
 */
package com.solvirix.riskNav.db;

class ReloadFollowUp implements Runnable {
   final ReloadTask task;

   ReloadFollowUp(ReloadTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      task.model.refreshAll();
      task.listener.forceMeasureRefresh(RiskSubscriptionController.ownerOf(task.owner));
      task.portfolio.getVariant().refresh();
   }
}
