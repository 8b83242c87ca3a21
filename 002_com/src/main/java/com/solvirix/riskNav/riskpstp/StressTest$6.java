package com.solvirix.riskNav.riskpstp;

import com.solvirix.riskNav.util.Messages;

import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import riskenv.Directory;

import riskpstp.DynPsConstants$PscanEncode;

/**
 * Starts a run: stops any prior run, disables controls, builds the requester, opens the log, and
 * ticks until timeout or shutdown.
 */
class StressTest$6 implements Runnable {
  final String sessionID;
  final String user;
  final String sequenceName;
  final DynPsConstants$PscanEncode encoding;
  final long timeoutMillis;
  final StressTest stressTest;

  StressTest$6(StressTest test, String s, String s1, String s2, DynPsConstants$PscanEncode encode, long l) {
    stressTest = test;
    sessionID = s;
    user = s1;
    sequenceName = s2;
    encoding = encode;
    timeoutMillis = l;
  }

  @Override
  public void run() {
    // Stop runs before anything else, so a restart begins with no old requester, log or summary.
    StressTest._access$300(stressTest);//Clean Up Before Attempting to Restart
    StressTest._access$1700(stressTest, false);
    
    // A non-numeric session ID throws NumberFormatException here, before any requester exists.
    int testSessionID = Integer.parseInt(sessionID);

    Properties pscanServerProp = null;
    
    /*
     * Use the cached server properties when available
     */
    try {
      // The cached properties are used only when the other field is null; otherwise they are
      // fetched again. A fetch failure leaves the properties null, which leads to the error
      // dialog.
      pscanServerProp = StressTest._access$1800(stressTest) == null && StressTest._access$1900(stressTest) != null
          ? StressTest._access$1900(stressTest)
          : Directory.getInstance().getIaAdapter().getPscanSrvURL();
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // A debug server entry replaces "URL" and is removed so it is not applied again.
    if ((pscanServerProp != null) && pscanServerProp.containsKey("risknav.debug.pscansrv")){
      // Override the PscanServer URL with the debug one
      pscanServerProp.put("URL",pscanServerProp.getProperty("risknav.debug.pscansrv"));
      pscanServerProp.remove("risknav.debug.pscansrv");
    }

    if (pscanServerProp != null && pscanServerProp.getProperty("URL") != null) {
      StressTest._access$1102(stressTest, new SimplifiedPscanRequester(testSessionID, user, sequenceName,
          pscanServerProp, encoding, StressTest._access$2000(stressTest)));

      //Open the request log file:
      String now = Messages.getInstance().getDateFormat("yyyyMMdd-HHmm-").format(Calendar.getInstance().getTime());
      String logFileName =  "requestlog-" + now + StressTest._access$1100(stressTest).getStressTestId() + ".csv";
      StressTest._access$2100(stressTest, logFileName);

      /**
       * Start the periodic refresh
       */
      StressTest._access$2202(stressTest, StressTest._access$1400(stressTest)
          .scheduleAtFixedRate(StressTest._access$2300(stressTest), 100, 500, TimeUnit.MILLISECONDS));
      
      // A positive timeout sets an absolute end time; zero or negative runs until shutdown.
      if (timeoutMillis > 0) {
        StressTest._access$1100(stressTest).doTicksUntilTime(timeoutMillis + System.currentTimeMillis());
      }else {
        StressTest._access$1100(stressTest).doTicksUntilShutdown();
      }

    } else {
      JOptionPane.showMessageDialog(stressTest, "Error with the SSO Authentication!", "Connection problem", JOptionPane.ERROR_MESSAGE);
    }
  }
}
