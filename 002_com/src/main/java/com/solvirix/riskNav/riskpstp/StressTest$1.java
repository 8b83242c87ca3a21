package com.solvirix.riskNav.riskpstp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes clicks from the four controls to their handlers by comparing the event source against
 * each control by reference.
 */
class StressTest$1 implements ActionListener {
  final StressTest stressTest;

  StressTest$1(StressTest test) {
    stressTest = test;
  }

  public void actionPerformed(ActionEvent e) {
    Object x;
    // The source is fetched once and tested in order; a source matching none of the four is
    // ignored.
    if ((x = e.getSource()) == StressTest._access$000(stressTest))
      StressTest._access$100(stressTest);
    else if (x == StressTest._access$200(stressTest))
      StressTest._access$300(stressTest);
    else if (x == StressTest._access$400(stressTest))
      StressTest._access$500(stressTest);
    else if (x == StressTest._access$600(stressTest))
      StressTest._access$700(stressTest);
  }
}
