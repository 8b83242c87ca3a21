package com.solvirix.riskNav.db.rdbms;

/**
 * Runnable that flushes the pending summary batch and then reinitialises listeners.
 */
class RefreshViewsTask implements Runnable {

   final RiskRdbms views;

   RefreshViewsTask(RiskRdbms views) {this.views = views; }

   @Override
   public void run() {
      // The batch is flushed before listeners are reinitialised.
      RiskRdbms.summaryTableOf(views).flushBatch();
      RiskRdbms.helperOf(views).initListeners();
   }
}
