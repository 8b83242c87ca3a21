/*
 * Timer callback that marks its RefreshMonitor stale when no refresh has arrived, then clears the
 * monitor's pending task.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.util.log.LogWriter;

import java.util.TimerTask;

class StaleRefreshTask extends TimerTask {
  final RefreshMonitor owner;
  final long timeoutMillis;

  StaleRefreshTask(RefreshMonitor owner, long timeoutMillis) {
    this.owner = owner;
    this.timeoutMillis = timeoutMillis;
  }

  @Override public void run() {
    long seconds = timeoutMillis/1000;
    // Milliseconds are truncated to whole seconds: 20999 gives 20 and skips the log and flag,
    // while 21000 gives 21 and sets them.
    if (seconds > 20) {
      LogWriter.Error(owner, new Object[]{"Didn't come any refresh in the last ", seconds, "seconds",
          RefreshMonitor.isBlocking(owner).get() ? "RiskNav blocks" : "RiskFeeder blocks"});
      RefreshMonitor.setStale(owner, true);
    }

    // Cleared on both paths, whatever the timeout.
    RefreshMonitor.setPendingTask(owner, null);
  }
}
