package com.solvirix.riskNav.riskpstp;

import javax.swing.SwingUtilities;

/**
 * Scheduled on the executor; it only hands the refresh to the event thread, since table and label
 * updates must happen there.
 */
class StressTest$2 implements Runnable {
  final StressTest stressTest;

  StressTest$2(StressTest test) {
    stressTest = test;
  }

  @Override
  public void run() {
    SwingUtilities.invokeLater(new StressTest$2$1(this));
  }
}
