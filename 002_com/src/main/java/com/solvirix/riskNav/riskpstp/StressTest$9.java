package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

import riskenv.Directory;

/**
 * Opens the CSV request log, writes the header, then starts a fresh summary.
 */
class StressTest$9 implements Runnable {
  final String logFileName;
  final StressTest stressTest;

  StressTest$9(StressTest test, String s) {
    stressTest = test;
    logFileName = s;
  }

  public void run() {
    // Falls back to the working directory when no adapter exists.
    String logDir = Directory.getInstance().getIaAdapter() == null
        ? System.getProperty("user.dir")
        : Directory.getInstance().getIaAdapter().getEnvironmentDirectory();
    if (new File(logDir).isDirectory()) {
      // The log goes in the parent of the environment directory; a path that is not a directory
      // means no log, yet the run still gets a summary.
      logDir = new File(logDir).getParent();
      File logFile = new File(logDir, logFileName);
      System.out.println("Collecting logs into " + logFile.getAbsolutePath());
      FileOutputStream os = null;
      OutputStreamWriter oswriter = null;
      try {
        os = new FileOutputStream(logFile);
        oswriter = new OutputStreamWriter(os, "UTF-8");
        StressTest._access$1502(stressTest, new BufferedWriter(oswriter));
        // The header columns must keep the same order as the fields in each request row.
        StressTest._access$1500(stressTest).append("ThreadId").append(",").append("SID").append(",");
        StressTest._access$1500(stressTest).append("request size (byte)").append(",")
                      .append("sending time (ms)").append(",");
        StressTest._access$1500(stressTest).append("response time (ms)").append(",")
                      .append("downloaded (byte)").append(",");
        StressTest._access$1500(stressTest).append("download time (ms)").append(",")
                      .append("parsing time (ms)").append(",");
        StressTest._access$1500(stressTest).append("SERVICE TIME (ms)").append(",");
        StressTest._access$1500(stressTest).append("HTTP response code").append(",")
                      .append("Parsing error code").append(",");
        StressTest._access$1500(stressTest).append("user").append(",")
                      .append("seq");
        StressTest._access$1500(stressTest).append("\n");

        StressTest._access$1500(stressTest).flush();
      } catch (IOException e) {
        JOptionPane.showMessageDialog(stressTest,
            "Can't open log file!\n" + logFile.getAbsolutePath());
        LogWriter.Error(this, e);
        // the writer stays open for the run and is closed when the run ends
        Destroyables.silentClose(os);
        Destroyables.silentClose(oswriter);
      }
    }
    // Created even if the log failed to open, so the summary and pending times still work.
    StressTest._access$1002(stressTest, new ResultSummary());
  }
}
