package com.solvirix.riskNav.riskpstp;

/**
 * Sets controls for run state: two are enabled together and the third always gets the opposite
 * value.
 */
class StressTest$7 implements Runnable {
  final boolean enable;
  final StressTest stressTest;

  StressTest$7(StressTest test, boolean z) {
    stressTest = test;
    enable = z;
  }

  public void run() {
    StressTest._access$000(stressTest).setEnabled(enable);
    StressTest._access$600(stressTest).setEnabled(enable);
    StressTest._access$200(stressTest).setEnabled(!enable);
  }
}
