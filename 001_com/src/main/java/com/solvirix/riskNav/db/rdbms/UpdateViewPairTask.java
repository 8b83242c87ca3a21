/*
 * Runnable that passes a symbol and its description to the database helper's updatePair, stored as
 * first and second.
 */
package com.solvirix.riskNav.db.rdbms;

class UpdateViewPairTask implements Runnable {

   final RiskDatabase views;
   final String first;
   final String second;

   UpdateViewPairTask(RiskDatabase views, String symbol, String description) {this.views = views; first = symbol; second = description; }

   @Override
   public void run() {
      RiskDatabase.helperOf(views).updatePair(first, second);
   }
}
