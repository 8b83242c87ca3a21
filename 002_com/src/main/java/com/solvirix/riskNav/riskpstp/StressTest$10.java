package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Ends a run: records the summary once, shows it, then flushes and closes the request log.
 */
class StressTest$10 implements Runnable {
  final StressTest stressTest;

  StressTest$10(StressTest test) {
    stressTest = test;
  }

  @Override
  public void run() {
    if (StressTest._access$1000(stressTest) != null) {
      // The summary is read and then cleared, so a second run of this task finds null and neither
      // shows nor logs it again.
      final String summaryString = StressTest._access$1000(stressTest).toString();
      StressTest._access$1002(stressTest, null);

      try {
        // A summary block follows the request rows, set off by a "#" line.
        StressTest._access$1500(stressTest).append("\n\n#--------------\n");
        StressTest._access$1500(stressTest).append(summaryString).append("\n\n");
      } catch (IOException e) {
        LogWriter.Error(this, e);
      }
      SwingUtilities.invokeLater(new StressTest$10$1(this, summaryString));
    }
    // The log is closed even when no summary existed; clearing the field afterwards makes later
    // log appends stop at their null check.
    if (StressTest._access$1500(stressTest) != null) {
      try {
        StressTest._access$1500(stressTest).flush();
      } catch (IOException e) {
        LogWriter.Error(this, e);
      }
      Destroyables.silentClose(StressTest._access$1500(stressTest));
      StressTest._access$1502(stressTest, null);
    }
  }
}
