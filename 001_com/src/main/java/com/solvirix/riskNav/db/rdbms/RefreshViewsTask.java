/*
 * Runnable that flushes the summary table's pending batch and then re-initialises the helper's
 * listeners, in that order.
 */
package com.solvirix.riskNav.db.rdbms;

class RefreshViewsTask implements Runnable {

   final RiskDatabase views;

   RefreshViewsTask(RiskDatabase views) {this.views = views; }

   @Override
   public void run() {
      RiskDatabase.summaryTableOf(views).flushBatch();
      RiskDatabase.helperOf(views).initListeners();
   }
}
