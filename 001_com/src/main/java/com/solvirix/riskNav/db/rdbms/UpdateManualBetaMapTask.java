/*
 * Runnable that applies a manual beta map change: it logs the new map, propagates the manual and
 * current beta maps under the key, reloads the owner for that key, then passes the callback to
 * Messages.runAfter.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

class UpdateManualBetaMapTask implements Runnable {

   final Map manualBetaMap;
   final Map betaMap;
   final String key;
   final EmptyCheck source;
   final Runnable callback;
   final long timeout;
   final RiskUpdater owner;

   UpdateManualBetaMapTask(RiskUpdater owner, Map manualBetaMap, Map betaMap, String key, EmptyCheck source, Runnable callback, long timeout) {
      this.owner = owner;
      this.manualBetaMap = manualBetaMap;
      this.betaMap = betaMap;
      this.key = key;
      this.source = source;
      this.callback = callback;
      this.timeout = timeout;
   }

   @Override
   public void run() {
      boolean skipChecks = RiskDatabase.isSkipChecks();
      LogWriter.Info(this, "Update manual beta map", manualBetaMap);
      RiskUpdater.propagateUpdates(owner, manualBetaMap, betaMap, key, !skipChecks && (source == null) ? EmptyCheck.EMPTY.isNull() : source.isNull());
      // Reload runs only after propagateUpdates returns, and the callback is handed on only after
      // both have finished.
      RiskUpdater.reload(owner, key);
      Messages.runAfter(callback, timeout);
   }
}
