package com.solvirix.riskNav.riskpstp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//Stop the test on closing window
class StressTest$4 extends WindowAdapter {
  /**
   * Closing the window runs the same stop routine as the stop control.
   */
  final StressTest stressTest;

  StressTest$4(StressTest test) {
    stressTest = test;
  }

  @Override
  public void windowClosed(final WindowEvent e) {
    StressTest._access$300(stressTest);
  }
}
