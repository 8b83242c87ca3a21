package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.log.LogWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Exit handler, System.exit is invoked via reflection
class StressTest$5 implements ActionListener {
  final StressTest stressTest;

  StressTest$5(StressTest test) {
    stressTest = test;
  }

  public void actionPerformed(final ActionEvent e) {
    try{
      // Exits with status 0 through a reflective System.exit call.
      System.class.getMethod("exit",int.class).invoke(null, 0);
    }catch (Exception ee) {
      LogWriter.Error(this, ee);
    }
  }
}
