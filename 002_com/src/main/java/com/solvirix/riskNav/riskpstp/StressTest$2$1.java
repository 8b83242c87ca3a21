package com.solvirix.riskNav.riskpstp;

import java.util.Set;

/**
 * Periodic UI refresh on the event thread: updates the pending-time column and the remaining-time
 * label.
 */
class StressTest$2$1 implements Runnable {
  final StressTest$2 outer;

  StressTest$2$1(StressTest$2 o) {
    outer = o;
  }

  @Override
  public void run() {
    try {
      long referenceTime = System.currentTimeMillis();

      //refresh pending times
      for (String id : (Set<String>) StressTest._access$800(outer.stressTest).keySet()) {
        Integer rowIndex = (Integer) StressTest._access$800(outer.stressTest).get(id);
        // Skips rows not yet added to the table model and does nothing once the summary has been
        // cleared at the end of a run.
        if (rowIndex != null && StressTest._access$900(outer.stressTest).getRowCount() > rowIndex
            && StressTest._access$1000(outer.stressTest) != null) {
          String pendingTime = StressTest._access$1000(outer.stressTest).getPendingTime(id.toString(), referenceTime);
          // Column 3 holds the pending time.
          StressTest._access$900(outer.stressTest).setValueAt(pendingTime, rowIndex, 3);
        }
      }

      /**
       * remaining time
       */
      SimplifiedPscanRequester r = StressTest._access$1100(outer.stressTest);
      if (r == null)  return;
      if (!r.isTimerActive())  return;
      
      long millis = r.getRemaniningTime();
      // Zero remaining time shows "..." rather than a formatted zero.
      StressTest._access$1200(outer.stressTest).setText(millis == 0 ? "..." : ResultSummary.formatTime(millis));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
