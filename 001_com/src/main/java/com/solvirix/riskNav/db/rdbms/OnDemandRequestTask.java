/*
 * Runnable that passes an on-demand margin sensitivity request, with its key and timeout, to the
 * owner's equity state as a report insert.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.ondemand.MarginSensitivityParser;

class OnDemandRequestTask implements Runnable {

   final MarginSensitivityParser request;
   final String key;
   final long timeout;
   final RiskUpdater owner;

   OnDemandRequestTask(RiskUpdater owner, MarginSensitivityParser request, String key, long timeout) {
      this.owner = owner;
      this.request = request;
      this.key = key;
      this.timeout = timeout;
   }

   @Override
   public void run() {
      // The timeout goes to insertReport unchanged; this task does no waiting itself.
      RiskUpdater.getEquityStateOf(owner).insertReport(request, key, timeout);
   }
}
