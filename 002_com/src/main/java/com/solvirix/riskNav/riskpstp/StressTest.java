/*
 * Holds the tasks and listeners of the price-scan stress test window, each reaching the window's
 * state only through its static _access$ methods. StartTask builds a SimplifiedPscanRequester from
 * the server properties, opens the CSV request log, schedules the periodic refresh and then stays
 * in the requester's tick loop until the run ends. RequesterClient turns each request event into a
 * numbered status call and hands send times and results to _access$1400 as tasks.
 * RequestResultTask writes one CSV line per request, feeds the ResultSummary and ends the run once
 * nothing is pending. RunEndTask appends the summary to the log, closes it and shows the summary
 * in a dialog.
 */
package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import riskenv.Directory;
import riskpstp.DynPsConstants;

/**
 * Copy of the price-scan stress test (the built copy is 001_com riskpstp/StressTest): the request tasks
 * and listeners of the stress test window, held here as its nested classes.
 */
public class StressTest extends JFrame
{
	/**
	 * Compares the event source with the components from _access$000, _access$200, _access$400 and
	 * _access$600, in that order, and calls _access$100, _access$300, _access$500 or _access$700
	 * for the first match; a source matching none is ignored.
	 */
	static class ButtonListener implements ActionListener {
	  final StressTest stressTest;

	  ButtonListener(StressTest test) {
	    stressTest = test;
	  }

	  public void actionPerformed(ActionEvent e) {
	    Object x;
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

	/**
	 * Does no UI work itself and only posts RefreshUiTask through invokeLater, so the table and
	 * label updates run on the event dispatch thread.
	 */
	static class RefreshTask implements Runnable {
	  final StressTest stressTest;

	  RefreshTask(StressTest test) {
	    stressTest = test;
	  }

	  @Override
	  public void run() {
	    SwingUtilities.invokeLater(new RefreshUiTask(this));
	  }
	}

	static class RefreshUiTask implements Runnable {
	  final RefreshTask outer;

	  RefreshUiTask(RefreshTask o) {
	    outer = o;
	  }

	  @Override
	  public void run() {
	    try {
	      // One timestamp for the whole pass, so every row's pending time is measured against the
	      // same moment.
	      long referenceTime = System.currentTimeMillis();

	      //refresh pending times
	      for (String id : (Set<String>) StressTest._access$800(outer.stressTest).keySet()) {
	        // Rows past the table's current row count are skipped, and so is every row while no
	        // summary is set (_access$1000 null, as after RunEndTask).
	        Integer rowIndex = (Integer) StressTest._access$800(outer.stressTest).get(id);
	        if (rowIndex != null && StressTest._access$900(outer.stressTest).getRowCount() > rowIndex
	            && StressTest._access$1000(outer.stressTest) != null) {
	          String pendingTime = StressTest._access$1000(outer.stressTest).getPendingTime(id.toString(), referenceTime);
	          StressTest._access$900(outer.stressTest).setValueAt(pendingTime, rowIndex, 3);
	        }
	      }

	      /**
	       * remaining time
	       */
	      SimplifiedPscanRequester r = StressTest._access$1100(outer.stressTest);
	      // The remaining-time label changes only during a timed run, because doTicksUntilShutdown
	      // leaves isTimerActive false.
	      if (r == null)  return;
	      if (!r.isTimerActive())  return;

	      long millis = r.getRemaniningTime();
	      // getRemaniningTime answers 0 both when no end time is set and once the end has passed;
	      // either case shows "...".
	      StressTest._access$1200(outer.stressTest).setText(millis == 0 ? "..." : ResultSummary.formatTime(millis));

	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	}

	/**
	 * Passes each requester event to _access$1300 with the thread id the requester sends as the
	 * key and a fixed number per event: 1 start, 2 sent, 4 HTTP 200, 5 any other HTTP code, 6
	 * price scan arrived, 7 rejected, 8 missing content, 9 corrupted content, 10 id mismatch, 11
	 * I/O error. When used as the requester's client, these calls arrive on the requester's
	 * request threads.
	 */
	static class RequesterClient implements SimplifiedPscanRequester.ClientIf {
	  final StressTest stressTest;

	  RequesterClient(StressTest test) {
	    stressTest = test;
	  }

	  @Override
	  public void onTpsRejected(String requestThreadID, String errorMessage) {
	    StressTest._access$1300(stressTest, requestThreadID, 7);
	  }

	  @Override
	  public void onTpsArrived(String requestThreadID) {
	    StressTest._access$1300(stressTest, requestThreadID, 6);
	  }

	  @Override
	  public void onRequestStart(String requestThreadID) {
	    StressTest._access$1300(stressTest, requestThreadID, 1);
	  }

	  /**
	   * Besides the status call, the send time reaches the summary only when _access$1400 runs the
	   * RequestSentTask.
	   */
	  @Override
	  public void onRequestSent(final String threadId, final long requestSent) {
	    StressTest._access$1300(stressTest, threadId, 2);
	    StressTest._access$1400(stressTest).execute(new RequestSentTask(this, threadId, requestSent));
	  }

	  @Override
	  public void onMissingContent(String requestThreadID) {
	    StressTest._access$1300(stressTest, requestThreadID, 8);
	  }

	  @Override
	  public void onCorruptedContent(String requestThreadID) {
	    StressTest._access$1300(stressTest, requestThreadID, 9);
	  }

	  @Override
	  public void onInvalidUsrOrSeqContent(String requestThreadID) {
	    StressTest._access$1300(stressTest, requestThreadID, 10);
	  }

	  @Override
	  public void onIOException(String requestThreadID) {
	    StressTest._access$1300(stressTest, requestThreadID, 11);
	  }

	  @Override
	  public void onHttpResponse(String requestThreadID, int code) {
	    // Only 200 gets number 4; every other code, including other 2xx codes, gets 5.
	    if (code != 200) {
	      StressTest._access$1300(stressTest, requestThreadID, 5);
	    } else {
	      StressTest._access$1300(stressTest, requestThreadID, 4);
	    }
	  }

	  @Override
	  public void logStatistics(final String threadId, final String SID,
	      final long requestSize, final long requestSendingTime,
	      final long requestResponseTime, final long requestDownloaded,
	      final long requestDownloadingTime, final long requestParseTime,
	      final long requestServiceTime, final int httpCode,
	      final int parseErrorCode, final String user, final String seq) {

	    // All values are captured in a RequestResultTask, and the CSV line and the summary update
	    // happen only when _access$1400 runs it.
	    StressTest._access$1400(stressTest).execute(new RequestResultTask(this, threadId, SID, requestSize,
	        requestSendingTime, requestResponseTime, requestDownloaded, requestDownloadingTime, requestParseTime,
	        requestServiceTime, httpCode, parseErrorCode, user, seq));
	  }
	}

	static class RequestSentTask implements Runnable {
	  final String threadId;
	  final long requestSent;
	  final RequesterClient outer;

	  RequestSentTask(RequesterClient o, String s, long l) {
	    outer = o;
	    threadId = s;
	    requestSent = l;
	  }

	  public void run() {
	    // By the time this runs, RunEndTask may already have cleared the summary, so it is checked
	    // first.
	    if (StressTest._access$1000(outer.stressTest) != null)
	      StressTest._access$1000(outer.stressTest).onRequestSent(threadId, requestSent);
	  }
	}

	/**
	 * Holds one request's statistics, in the same order as the CSV header that LogOpenTask writes.
	 */
	static class RequestResultTask implements Runnable {
	  final String threadId;
	  final String SID;
	  final long requestSize;
	  final long requestSendingTime;
	  final long requestResponseTime;
	  final long requestDownloaded;
	  final long requestDownloadingTime;
	  final long requestParseTime;
	  final long requestServiceTime;
	  final int httpCode;
	  final int parseErrorCode;
	  final String user;
	  final String seq;
	  final RequesterClient outer;

	  RequestResultTask(RequesterClient o, String s, String s1, long l1, long l2, long l3, long l4, long l5, long l6, long l7,
	      int i1, int i2, String s2, String s3) {
	    outer = o;
	    threadId = s;
	    SID = s1;
	    requestSize = l1;
	    requestSendingTime = l2;
	    requestResponseTime = l3;
	    requestDownloaded = l4;
	    requestDownloadingTime = l5;
	    requestParseTime = l6;
	    requestServiceTime = l7;
	    httpCode = i1;
	    parseErrorCode = i2;
	    user = s2;
	    seq = s3;
	  }

	  public void run() {
	    // While no log writer is set (_access$1500 null, as after RunEndTask), the result is
	    // dropped and neither the CSV line nor the summary receives it.
	    if (StressTest._access$1500(outer.stressTest) == null) {
	      return;
	    }
	    try {
	      StressTest._access$1500(outer.stressTest).append(threadId).append(",").append(SID).append(",");
	      StressTest._access$1500(outer.stressTest).append(Long.toString(requestSize)).append(",").append(Long.toString(requestSendingTime)).append(",");
	      StressTest._access$1500(outer.stressTest).append(Long.toString(requestResponseTime)).append(",").append(Long.toString(requestDownloaded)).append(",");
	      StressTest._access$1500(outer.stressTest).append(Long.toString(requestDownloadingTime)).append(",").append(Long.toString(requestParseTime)).append(",");
	      StressTest._access$1500(outer.stressTest).append(Long.toString(requestServiceTime)).append(",");
	      StressTest._access$1500(outer.stressTest).append(Integer.toString(httpCode)).append(",").append(Integer.toString(parseErrorCode)).append(",");
	      StressTest._access$1500(outer.stressTest).append(user).append(",").append(seq).append(",");
	      StressTest._access$1500(outer.stressTest).append("\n");

	      // Flushed after every line, so the file on disk holds each finished request even if the
	      // run stops abruptly.
	      StressTest._access$1500(outer.stressTest).flush();
	    } catch (IOException e) {
	      LogWriter.Error(this, e);
	    }
	    if (StressTest._access$1000(outer.stressTest) != null) {
	      StressTest._access$1000(outer.stressTest).onRequestResult(threadId, requestServiceTime, httpCode, parseErrorCode);

	      SimplifiedPscanRequester requester = StressTest._access$1100(outer.stressTest);

	      // The run ends only when all three hold: the requester is shut down or in its last
	      // pacing interval, the summary has no pending request, and the requester's count of
	      // unfinished requests is 0. For example, with pacing 1000 ms and 600 ms left, now + 1000
	      // >= end holds, so the result that brings both counts to 0 calls _access$1600.
	      if (requester != null && requester.isExpiredOrInLastPacing()
	              && StressTest._access$1000(outer.stressTest).getPendingRequestCount() == 0
	              && requester.getRequestNo() == 0) {
	          StressTest._access$1600(outer.stressTest);
	      }
	    }

	  }
	}

	//Stop the test on closing window
	static class WindowCloser extends WindowAdapter {
	  final StressTest stressTest;

	  WindowCloser(StressTest test) {
	    stressTest = test;
	  }

	  @Override
	  public void windowClosed(final WindowEvent e) {
	    StressTest._access$300(stressTest);
	  }
	}

	//Exit handler, System.exit is invoked via reflection
	static class ExitListener implements ActionListener {
	  final StressTest stressTest;

	  ExitListener(StressTest test) {
	    stressTest = test;
	  }

	  public void actionPerformed(final ActionEvent e) {
	    try{
	      // Called with status 0; any exception from looking up or invoking exit is only logged,
	      // and the program keeps running.
	      System.class.getMethod("exit",int.class).invoke(null, 0);
	    }catch (Exception ee) {
	      LogWriter.Error(this, ee);
	    }
	  }
	}

	/**
	 * Starts one run from the form's values: session id text, user, sequence name, encoding, and a
	 * timeout in milliseconds, where 0 or less means run until shutdown.
	 */
	static class StartTask implements Runnable {
	  final String sessionID;
	  final String user;
	  final String sequenceName;
	  final DynPsConstants.PscanEncode encoding;
	  final long timeoutMillis;
	  final StressTest stressTest;

	  StartTask(StressTest test, String s, String s1, String s2, DynPsConstants.PscanEncode encode, long l) {
	    stressTest = test;
	    sessionID = s;
	    user = s1;
	    sequenceName = s2;
	    encoding = encode;
	    timeoutMillis = l;
	  }

	  @Override
	  public void run() {
	    StressTest._access$300(stressTest);//Clean Up Before Attempting to Restart
	    StressTest._access$1700(stressTest, false);

	    // The parsed number becomes the requester's thread count, raised to at least 1 by the
	    // requester. Non-numeric text throws NumberFormatException and ends this task after the
	    // cleanup above, before any requester is built.
	    int testSessionID = Integer.parseInt(sessionID);

	    Properties pscanServerProp = null;

	    /*
	     * Use the cached server properties when available
	     */
	    try {
	      // The cached properties (_access$1900) are used only when _access$1800 is null and a
	      // cache exists; otherwise they are fetched from the IA adapter. A failing fetch,
	      // including a missing adapter, leaves them null and leads to the error dialog below.
	      pscanServerProp = StressTest._access$1800(stressTest) == null && StressTest._access$1900(stressTest) != null
	          ? StressTest._access$1900(stressTest)
	          : Directory.getInstance().getIaAdapter().getPscanSrvURL();
	    } catch (Exception e1) {
	      e1.printStackTrace();
	    }

	    // The debug entry replaces URL and is then removed from this Properties object, so if the
	    // same object is used again, URL already holds the debug value.
	    if ((pscanServerProp != null) && pscanServerProp.containsKey("risknav.debug.pscansrv")){
	      // Override the PscanServer URL with the debug one
	      pscanServerProp.put("URL",pscanServerProp.getProperty("risknav.debug.pscansrv"));
	      pscanServerProp.remove("risknav.debug.pscansrv");
	    }

	    // Without a URL, no requester is built and the run does not start.
	    if (pscanServerProp != null && pscanServerProp.getProperty("URL") != null) {
	      StressTest._access$1102(stressTest, new SimplifiedPscanRequester(testSessionID, user, sequenceName,
	          pscanServerProp, encoding, StressTest._access$2000(stressTest)));

	      //Open the request log file:
	      String now = Messages.getFormats().getDateFormat("yyyyMMdd-HHmm-").format(Calendar.getInstance().getTime());
	      // The name joins a minute-resolution timestamp prefix with the stress test id, for
	      // example T2-5 for the second requester built, with 5 threads.
	      String logFileName =  "requestlog-" + now + StressTest._access$1100(stressTest).getStressTestId() + ".csv";
	      StressTest._access$2100(stressTest, logFileName);

	      /**
	       * Start the periodic refresh
	       */
	      StressTest._access$2202(stressTest, StressTest._access$1400(stressTest)
	          .scheduleAtFixedRate(StressTest._access$2300(stressTest), 100, 500, TimeUnit.MILLISECONDS));

	      // With the refresh scheduled (first after 100 ms, then every 500 ms), a positive timeout
	      // becomes an absolute end time, for example now + 60000. Either call keeps this task in
	      // the requester's tick loop until the run ends.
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

	/**
	 * Sets the components from _access$000 and _access$600 to the flag and the one from
	 * _access$200 to its opposite, so the two groups are never enabled together.
	 */
	static class ButtonStateTask implements Runnable {
	  final boolean enable;
	  final StressTest stressTest;

	  ButtonStateTask(StressTest test, boolean z) {
	    stressTest = test;
	    enable = z;
	  }

	  public void run() {
	    StressTest._access$000(stressTest).setEnabled(enable);
	    StressTest._access$600(stressTest).setEnabled(enable);
	    StressTest._access$200(stressTest).setEnabled(!enable);
	  }
	}

	static class StatusCountTask implements Runnable {
	  final String key;
	  final int column;
	  final StressTest stressTest;

	  StatusCountTask(StressTest test, String s, int i) {
	    stressTest = test;
	    key = s;
	    column = i;
	  }

	  @Override
	  public void run() {
	    // The first event for a key adds a row holding the key in column 0 and records its index,
	    // so later events for that key are counted in the same row.
	    Integer rowIndex = (Integer) StressTest._access$800(stressTest).get(key);
	    if (rowIndex == null) {
	      StressTest._access$900(stressTest).addRow(new Object[StressTest._access$2400().length]);// Let's add a row.
	      rowIndex = StressTest._access$900(stressTest).getRowCount() - 1;
	      StressTest._access$800(stressTest).put(key, rowIndex);
	      StressTest._access$900(stressTest).setValueAt(key, rowIndex, 0);
	    }
	    try {
	      //Count
	      Object o = StressTest._access$900(stressTest).getValueAt(rowIndex, column);
	      // A null or non-Integer cell counts as 0, so the first event in a column stores 1.
	      Integer i = 0;
	      if (o != null && o instanceof Integer)
	        i = ((Integer) o);
	      i++;
	      StressTest._access$900(stressTest).setValueAt(i, rowIndex, column);
	    } catch (Exception e) {
	    }
	  }
	}

	/**
	 * Opens the CSV request log and writes its header row, then installs a new ResultSummary
	 * whether or not the log was opened.
	 */
	static class LogOpenTask implements Runnable {
	  final String logFileName;
	  final StressTest stressTest;

	  LogOpenTask(StressTest test, String s) {
	    stressTest = test;
	    logFileName = s;
	  }

	  public void run() {
	    String logDir = Directory.getInstance().getIaAdapter() == null
	        ? System.getProperty("user.dir")
	        : Directory.getInstance().getIaAdapter().getEnvironmentDirectory();
	    // The log goes into the parent of that directory, not into the directory itself; a path
	    // that is not an existing directory means no log is opened.
	    if (new File(logDir).isDirectory()) {
	      logDir = new File(logDir).getParent();
	      File logFile = new File(logDir, logFileName);
	      System.out.println("Collecting logs into " + logFile.getAbsolutePath());
	      FileOutputStream os = null;
	      OutputStreamWriter oswriter = null;
	      try {
	        os = new FileOutputStream(logFile);
	        oswriter = new OutputStreamWriter(os, "UTF-8");
	        // The writer is installed before the header is written; RequestResultTask writes lines
	        // only while it is set.
	        StressTest._access$1502(stressTest, new BufferedWriter(oswriter));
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
	        // A failure shows a dialog and is logged, and the streams opened so far are closed
	        // quietly.
	        JOptionPane.showMessageDialog(stressTest,
	            "Can't open log file!\n" + logFile.getAbsolutePath());
	        LogWriter.Error(this, e);
	        // the writer stays open for the run and is closed when the run ends
	        Destroyables.silentClose(os);
	        Destroyables.silentClose(oswriter);
	      }
	    }
	    // A fresh summary replaces any earlier one at every start, which turns on the pending-time
	    // refresh and the RequestSentTask updates.
	    StressTest._access$1002(stressTest, new ResultSummary());
	  }
	}

	/**
	 * The summary is read and cleared before it is written out, so a later call that finds it null
	 * skips that part and only closes a writer that is still set.
	 */
	static class RunEndTask implements Runnable {
	  final StressTest stressTest;

	  RunEndTask(StressTest test) {
	    stressTest = test;
	  }

	  @Override
	  public void run() {
	    if (StressTest._access$1000(stressTest) != null) {
	      final String summaryString = StressTest._access$1000(stressTest).toString();
	      StressTest._access$1002(stressTest, null);

	      try {
	        // The summary follows a separator line starting with '#', which SummaryDialogTask
	        // strips for display.
	        StressTest._access$1500(stressTest).append("\n\n#--------------\n");
	        StressTest._access$1500(stressTest).append(summaryString).append("\n\n");
	      } catch (IOException e) {
	        LogWriter.Error(this, e);
	      }
	      SwingUtilities.invokeLater(new SummaryDialogTask(this, summaryString));
	    }
	    if (StressTest._access$1500(stressTest) != null) {
	      try {
	        StressTest._access$1500(stressTest).flush();
	      } catch (IOException e) {
	        LogWriter.Error(this, e);
	      }
	      // The writer is closed and then cleared, so RequestResultTask stops writing for this
	      // run.
	      Destroyables.silentClose(StressTest._access$1500(stressTest));
	      StressTest._access$1502(stressTest, null);
	    }
	  }
	}

	static class SummaryDialogTask implements Runnable {
	  final String summaryString;
	  final RunEndTask outer;

	  SummaryDialogTask(RunEndTask o, String s) {
	    outer = o;
	    summaryString = s;
	  }

	  public void run() {
	    JTextArea info = new JTextArea();
	    info.setText(summaryString.replace(",", ",\t").replace("#", ""));
	    JScrollPane scrollPane = new JScrollPane(info);
	    JPanel panel = new JPanel(new BorderLayout());
	    // A fixed preferred size of 640 by 480 for the panel, with the scroll pane holding any
	    // longer summary.
	    Dimension preferredSize = new Dimension(640, 480);
	    panel.setPreferredSize(preferredSize );
	    panel.add(scrollPane, BorderLayout.CENTER);
	    JOptionPane.showMessageDialog(outer.stressTest, panel , "Test Summary", JOptionPane.INFORMATION_MESSAGE);
	    // Printed only after the dialog is closed, because showMessageDialog blocks until then.
	    System.out.println("\n -------------- Summary ------------- \n");
	    System.out.println(summaryString);
	  }
	}
}
