/*
 * Runs a price-scan stress test from a Swing window. Start reads the controls and launches a
 * StartTask on a daemon thread, which ends any earlier run, builds a SimplifiedPscanRequester and
 * blocks while it ticks. Requester callbacks reach RequesterClient, which sends table counts to
 * the event thread and sends log rows, summary updates and the end-of-run check to one
 * single-threaded scheduled executor. That executor also opens and closes the CSV request log,
 * creates and clears the ResultSummary, and fires the half-second refresh. It runs tasks one at a
 * time in the order they were submitted, so a run's summary and log close come after every result
 * queued before them. Stop, exit, window close, a new start and the end check all go through
 * stopTestRun.
 */
package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.LogWriter;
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
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskpstp.DynPsConstants;
import com.solvirix.riskNav.RiskNavFrame;
import java.awt.FlowLayout;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Price-scan server stress test: runs a number of request threads against the price-scan server,
 * counts each thread's request events in a table, writes one CSV row per request to a request log
 * and shows a summary when the run ends.
 */
public class StressTest extends JFrame
{
	/** Column 0 holds the thread id, 3 the pending time; the others count the status codes. */
	private static final String[] COLUMN_NAMES = { "Thread", "Started", "Sent", "Pending", "HTTP 200", "HTTP error",
			"TPS arrived", "TPS rejected", "Missing content", "Corrupted content", "Invalid user/seq", "I/O error" };

	/**
	 * Read only by StartTask: when this is null and properties were cached at construction, those
	 * cached properties are used instead of asking the adapter again.
	 */
	private final RiskNavFrame context;
	/**
	 * Price-scan server properties read once at construction; null when there is no adapter or the
	 * read threw.
	 */
	private final Properties pscanProperties;
	private final JButton startButton = new JButton("Start");
	private final JButton stopButton = new JButton("Stop");
	private final JButton saveButton = new JButton("Save");
	private final JButton exitButton = new JButton("Exit");
	/**
	 * Parsed with Integer.parseInt in StartTask, so it must hold a plain decimal integer.
	 */
	private final JTextField threadCountField = new JTextField("1", 4);
	private final JTextField userField = new JTextField(8);
	private final JTextField seqField = new JTextField(8);
	/**
	 * Seconds; zero or less, or text that is not a long, means the run goes on until it is
	 * stopped.
	 */
	private final JTextField durationField = new JTextField("60", 5);
	private final JComboBox<DynPsConstants.PscanEncode> encodeBox = new JComboBox<>(DynPsConstants.PscanEncode.values());
	/**
	 * Stays at "..." until the requester reports an active timer with a nonzero remaining time.
	 */
	private final JLabel remainingLabel = new JLabel("...");
	/**
	 * One row per requester thread id, added on that id's first event and never removed; it is
	 * changed only from event-thread tasks.
	 */
	private final DefaultTableModel tableModel = new DefaultTableModel(COLUMN_NAMES, 0);
	/**
	 * Thread id to row index; it is written only by StatusCountTask and read by the refresh and
	 * clear tasks, all of which run on the event thread.
	 */
	private final Map<String, Integer> rowIndexMap = new ConcurrentHashMap<>();
	/**
	 * Single thread that runs log open and close, log rows, summary updates and the refresh
	 * trigger; the order of submission is what keeps a run's log and summary consistent.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final Runnable refreshTask = new RefreshTask(this);
	private final SimplifiedPscanRequester.ClientIf latencyLogger = new RequesterClient(this);
	/**
	 * These three are volatile because they are set on one thread (runner or executor) and read on
	 * others (event thread, executor).
	 */
	private volatile ResultSummary summary;
	private volatile BufferedWriter logWriter;
	private volatile SimplifiedPscanRequester requester;
	/**
	 * Handle of the periodic refresh, kept so stopTestRun can cancel it; null between runs.
	 */
	private ScheduledFuture<?> refreshFuture;

	public StressTest(RiskNavFrame context)
	{
		super("Stress Test");
		this.context = context;
		Properties props = null;
		// A failure reading the properties is only logged, leaving pscanProperties null.
		IaAdapterIf adapter = Directory.getInstance().getIaAdapter();
		if (adapter != null) {
			try {
				props = adapter.getPscanSrvURL();
			} catch (Exception e) {
				LogWriter.Error(this, e);
			}
		}
		pscanProperties = props;
		// One listener serves all four buttons and tells them apart by identity.
		ActionListener buttons = new ButtonListener(this);
		startButton.addActionListener(buttons);
		stopButton.addActionListener(buttons);
		saveButton.addActionListener(buttons);
		exitButton.addActionListener(buttons);
		// No run is going at first, so only Start and Exit are usable.
		stopButton.setEnabled(false);
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(new JLabel("Threads"));
		controls.add(threadCountField);
		controls.add(new JLabel("User"));
		controls.add(userField);
		controls.add(new JLabel("Seq"));
		controls.add(seqField);
		controls.add(new JLabel("Duration (s)"));
		controls.add(durationField);
		controls.add(encodeBox);
		controls.add(startButton);
		controls.add(stopButton);
		controls.add(saveButton);
		controls.add(exitButton);
		controls.add(new JLabel("Remaining"));
		controls.add(remainingLabel);
		getContentPane().add(controls, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		// Disposing fires windowClosed on WindowCloser, which stops any run still going.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowCloser(this));
		pack();
		// The window is shown as soon as it is built, so creating a StressTest opens it.
		setVisible(true);
	}

	/**
	 * Package-level accessors let the nested task classes read and replace the private state
	 * through their owner.
	 */
	static JButton getStartButton(StressTest t) { return t.startButton; }
	static JButton getStopButton(StressTest t) { return t.stopButton; }
	static JButton getSaveButton(StressTest t) { return t.saveButton; }
	static JButton getExitButton(StressTest t) { return t.exitButton; }
	static JLabel getRemainingLabel(StressTest t) { return t.remainingLabel; }
	static DefaultTableModel getTableModel(StressTest t) { return t.tableModel; }
	static Map<String, Integer> getRowIndexMap(StressTest t) { return t.rowIndexMap; }
	static String[] getColumnNames() { return COLUMN_NAMES; }
	static ScheduledExecutorService getExecutor(StressTest t) { return t.executor; }
	static Runnable getRefreshTask(StressTest t) { return t.refreshTask; }
	static void setRefreshFuture(StressTest t, ScheduledFuture<?> f) { t.refreshFuture = f; }
	static SimplifiedPscanRequester.ClientIf getLatencyLogger(StressTest t) { return t.latencyLogger; }
	static ResultSummary getSummary(StressTest t) { return t.summary; }
	static void setSummary(StressTest t, ResultSummary s) { t.summary = s; }
	static BufferedWriter getLogWriter(StressTest t) { return t.logWriter; }
	static void setLogWriter(StressTest t, BufferedWriter w) { t.logWriter = w; }
	static SimplifiedPscanRequester getRequester(StressTest t) { return t.requester; }
	static void setRequester(StressTest t, SimplifiedPscanRequester r) { t.requester = r; }
	static RiskNavFrame getAdapterField(StressTest t) { return t.context; }
	static Properties getPscanProperties(StressTest t) { return t.pscanProperties; }

	/** Enables start and exit while no run is going, stop while one is. */
	static void setRunning(StressTest t, boolean idle) {
		// Posted to the event thread because callers include the runner thread and the executor;
		// idle becomes ButtonStateTask's enabled flag.
		SwingUtilities.invokeLater(new ButtonStateTask(t, idle));
	}

	/** Counts one event of the given status column for the thread's row, on the event thread. */
	static void recordStatus(StressTest t, String threadId, int column) {
		// Every counter update runs on the event thread, one after another, so the read, increment
		// and write in StatusCountTask never overlap.
		SwingUtilities.invokeLater(new StatusCountTask(t, threadId, column));
	}

	static void createLogFile(StressTest t, String logFileName) {
		// Queued on the executor, so the file opens only after any RunEndTask already queued has
		// closed the previous log.
		t.executor.execute(new LogOpenTask(t, logFileName));
	}

	/** Reads the controls and starts a run on its own thread; the requester ticks there until the run ends. */
	static void startTest(StressTest t) {
		// "60" gives 60 seconds, passed on below as 60 000 ms.
		long seconds = 0;
		try {
			seconds = Long.parseLong(t.durationField.getText().trim());
		} catch (NumberFormatException e) {
			// no duration: run until stopped
		}
		// The field texts are read here, on the event thread, and handed over as plain values so
		// the runner thread does not read Swing components.
		Thread runner = new Thread(new StartTask(t, t.threadCountField.getText().trim(), t.userField.getText().trim(),
				t.seqField.getText().trim(), (DynPsConstants.PscanEncode) t.encodeBox.getSelectedItem(), seconds * 1000L),
				"StressTest");
		// Daemon, so a run that is still blocking does not keep the JVM alive.
		runner.setDaemon(true);
		runner.start();
	}

	/** The run has ended (no request pending and the requester done): stops it and shows the summary. */
	static void refreshStatus(StressTest t) {
		// Called from RequestResultTask on the executor; the RunEndTask queued by stopTestRun runs
		// right after that result task returns.
		stopTestRun(t);
	}

	/** Stops the requester and the periodic refresh, clears the pending times, writes and shows the summary. */
	static void stopTestRun(StressTest t) {
		// The field is cleared before shutdown, so result tasks that now see null skip the end
		// check and a later stop finds nothing to shut down.
		SimplifiedPscanRequester r = t.requester;
		t.requester = null;
		if (r != null) {
			r.shutdown();
		}
		if (t.refreshFuture != null) {
			// cancel(false) lets a refresh that is already running finish rather than interrupting
			// it.
			t.refreshFuture.cancel(false);
			t.refreshFuture = null;
		}
		// Pending times are blanked on the event thread, where the table is changed.
		SwingUtilities.invokeLater(new ClearPendingTask(t));
		// Queued behind any result tasks already submitted, so their rows and summary updates come
		// before the summary is written and the log closed.
		t.executor.execute(new RunEndTask(t));
		// Re-enables Start and Exit and disables Stop.
		setRunning(t, true);
	}

	/** Writes the summary so far into the request log and shows it; the run goes on. */
	static void saveResults(StressTest t) {
		// SaveTask appends the current summary to the log without resetting it, and does nothing
		// while there is no summary.
		t.executor.execute(new SaveTask(t));
	}

	static void exitTest(StressTest t) {
		// The run is stopped first so its RunEndTask is queued before shutdown; shutdown still
		// executes queued tasks, so the summary is written and the log closed.
		stopTestRun(t);
		t.executor.shutdown();
		t.dispose();
	}

	static class SaveTask implements Runnable {
		final StressTest owner;

		SaveTask(StressTest owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			// There is no summary before LogOpenTask creates one or after RunEndTask clears it.
			if (owner.summary == null) {
				return;
			}
			String text = owner.summary.toString();
			if (owner.logWriter != null) {
				try {
					// Same separator RunEndTask uses, so saved snapshots and the final summary
					// read alike in the log.
					owner.logWriter.append("\n\n#--------------\n").append(text).append("\n\n");
					owner.logWriter.flush();
				} catch (IOException e) {
					LogWriter.Error(this, e);
				}
			}
		}
	}

	/** Dispatches the button actions to the stress test */
	static class ButtonListener implements ActionListener {
		/* fields */
		final StressTest	owner;

		/* constructors */
		ButtonListener(StressTest owner) {
			this.owner = owner;
		}

		/* methods */
		/**
		 * Invokes the function matching the pressed button.
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Each button is compared by identity; any other source does nothing.
			Object source = e.getSource();

			if (source == StressTest.getStartButton(this.owner)) {

				StressTest.startTest(this.owner);
			}

			else if (source == StressTest.getStopButton(this.owner)) {

				StressTest.stopTestRun(this.owner);
			}

			else if (source == StressTest.getSaveButton(this.owner)) {

				StressTest.saveResults(this.owner);
			}

			else if (source == StressTest.getExitButton(this.owner)) {

				StressTest.exitTest(this.owner);
			}
		}

	}

	static class RefreshTask implements Runnable {
	  final StressTest owner;

	  RefreshTask(StressTest test) {
	    owner = test;
	  }

	  @Override
	  public void run() {
	    // The periodic task only posts the real work, so the table and label are changed on the
	    // event thread and the executor never waits on Swing.
	    SwingUtilities.invokeLater(new RefreshUiTask(this));
	  }
	}

	static class RefreshUiTask implements Runnable {
			/* fields */
			final RefreshTask	owner;

			/* constructors */
			RefreshUiTask(RefreshTask owner) {
				this.owner = owner;
			}

			/* methods */
			@Override
			public void run() {
				try {
					// One timestamp for all rows, so every pending time is measured from the same
					// instant.
					long time = System.currentTimeMillis();

					Set<String> threadIds = StressTest.getRowIndexMap(
							this.owner.owner).keySet();
					// Column 3 of each known row gets the summary's pending time for that thread
					// id; the row index is checked against the row count before writing.
					for (String threadId : threadIds) {
						Integer rowIndex = StressTest.getRowIndexMap(
								this.owner.owner).get(threadId);
						if ((rowIndex != null)) {
							if (StressTest.getTableModel(
									this.owner.owner).getRowCount() > rowIndex) {

								if (StressTest.getSummary(this.owner.owner) != null) {
									String time2 = StressTest.getSummary(this.owner.owner)
											.getPendingTime(threadId.toString(), time);

									StressTest.getTableModel(
											this.owner.owner).setValueAt(time2, rowIndex, 3);
								}
							}
						}
					}

					// Updated only while the requester reports an active timer; a remaining time
					// of 0 shows "...".
					if ((StressTest.getRequester(this.owner.owner) != null)
							&& StressTest.getRequester(this.owner.owner).isTimerActive()) {
						long remaniningTime = StressTest.getRequester(this.owner.owner)
								.getRemaniningTime();
						StressTest.getRemainingLabel(this.owner.owner).setText(
								remaniningTime == 0 ? "..." : ResultSummary.formatTime(remaniningTime)); //$NON-NLS-1$
					}
				}
				catch (Exception e) {
					// A failure is printed and swallowed so it does not escape into the event
					// thread; the next tick tries again.
					e.printStackTrace();
				}
			}

	}

	/**
	 * Receives the requester events and records them in the table, the summary
	 * and the log file
	 */
	static class RequesterClient implements SimplifiedPscanRequester.ClientIf {
		/* fields */
		final StressTest	owner;

		/* constructors */
		RequesterClient(StressTest owner) {
			this.owner = owner;
		}

		/* methods */
		/**
		 * Process a tps Rejected Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onTpsRejected(java.lang.String,
		 *      java.lang.String)
		 */
		@Override
		public void onTpsRejected(String threadId, String xml) {
			// Column numbers index COLUMN_NAMES: 7 is "TPS rejected"; the XML body is not
			// recorded.
			StressTest.recordStatus(this.owner, threadId, 7);
		}

		/**
		 * Process after tps arrived
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onTpsArrived(java.lang.String)
		 */
		@Override
		public void onTpsArrived(String threadId) {
			// Column 6 is "TPS arrived".
			StressTest.recordStatus(this.owner, threadId, 6);
		}

		/**
		 * Process an added Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onRequestStart(java.lang.String)
		 */
		@Override
		public void onRequestStart(String threadId) {
			// Column 1 is "Started".
			StressTest.recordStatus(this.owner, threadId, 1);
		}

		/**
		 * Process a sent Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onRequestSent(java.lang.String,
		 *      long)
		 */
		@Override
		public void onRequestSent(final String threadId, final long sentTimeMillis) {
			// Column 2 is "Sent"; the sent time also goes to the summary through the executor,
			// where pending times are tracked.
			StressTest.recordStatus(this.owner, threadId, 2);
			StressTest.getExecutor(this.owner).execute(new RequestSentTask(this, threadId, sentTimeMillis));
		}

		/**
		 * Process a downloaded Missing Content Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onMissingContent(java.lang.String)
		 */
		@Override
		public void onMissingContent(String threadId) {
			// Column 8 is "Missing content".
			StressTest.recordStatus(this.owner, threadId, 8);
		}

		/**
		 * Process a downloaded Corrupted Content Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onCorruptedContent(java.lang.String)
		 */
		@Override
		public void onCorruptedContent(String threadId) {
			// Column 9 is "Corrupted content".
			StressTest.recordStatus(this.owner, threadId, 9);
		}

		/**
		 * Process a downloaded Invalid (or noncorresponding Usr/Seq) Content Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onInvalidUsrOrSeqContent(java.lang.String)
		 */
		@Override
		public void onInvalidUsrOrSeqContent(String threadId) {
			// Column 10 is "Invalid user/seq".
			StressTest.recordStatus(this.owner, threadId, 10);
		}

		/**
		 * Process an IO Exception on the Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onIOException(java.lang.String)
		 */
		@Override
		public void onIOException(String threadId) {
			// Column 11 is "I/O error".
			StressTest.recordStatus(this.owner, threadId, 11);
		}

		/**
		 * Process the Http Response code of the Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onHttpResponse(java.lang.String,int)
		 */
		@Override
		public void onHttpResponse(String threadId, int httpResponseCode) {
			// Only 200 counts in column 4; any other code, such as 304 or 500, counts in column 5.
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				StressTest.recordStatus(this.owner, threadId, 4);
			} else {
				StressTest.recordStatus(this.owner, threadId, 5);
			}
		}

		/**
		 * Process a Request
		 * 
		 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#logStatistics(java.lang.String,
		 *      java.lang.String, long, long, long, long, long, long, long,
		 *      int, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void logStatistics(final String threadId, final String sessionId, final long requestSize, final long sendingTime,
				final long responseTime, final long downloaded, final long downloadTime, final long parsingTime,
				final long serviceTime, final int httpResponseCode, final int parsingErrorCode, final String user,
				final String seq) {
			// Handed to the executor so the log row and summary update are ordered with log open
			// and close; the arguments are kept as final fields of the task.
			StressTest.getExecutor(this.owner).execute(new RequestResultTask(this, threadId, sessionId, requestSize,
					sendingTime, responseTime, downloaded, downloadTime, parsingTime, serviceTime, httpResponseCode,
					parsingErrorCode, user, seq));
		}

	}

	static class RequestSentTask implements Runnable {
			/* fields */
			final RequesterClient	owner;
			final String		requestId;
			final long			sentTime;

			/* constructors */
			RequestSentTask(RequesterClient owner, String requestId, long sentTime) {
				this.owner = owner;
				this.requestId = requestId;
				this.sentTime = sentTime;
			}

			/* methods */
			@Override
			public void run() {
				// With no summary the sent time is dropped; requestId holds the thread id given to
				// onRequestSent.
				if (StressTest.getSummary(this.owner.owner) != null) {
					StressTest.getSummary(this.owner.owner).onRequestSent(this.requestId,
							this.sentTime);
				}
			}

	}

	static class RequestResultTask implements Runnable {
			/* fields */
			final RequesterClient	owner;
			final String		threadId, sessionId;
			final long			requestSize, sendingTime, responseTime, downloaded,
													downloadTime, parsingTime, serviceTime;
			final int			httpResponseCode, parsingErrorCode;
			final String		user, seq;

			/* constructors */
			RequestResultTask(RequesterClient owner, String threadId, String sessionId, long requestSize, long sendingTime, long responseTime, long downloaded,
					long downloadTime, long parsingTime, long serviceTime, int httpResponseCode, int parsingErrorCode, String user,
					String seq) {
				this.owner = owner;
				this.threadId = threadId;
				this.sessionId = sessionId;
				this.requestSize = requestSize;
				this.sendingTime = sendingTime;
				this.responseTime = responseTime;
				this.downloaded = downloaded;
				this.downloadTime = downloadTime;
				this.parsingTime = parsingTime;
				this.serviceTime = serviceTime;
				this.httpResponseCode = httpResponseCode;
				this.parsingErrorCode = parsingErrorCode;
				this.user = user;
				this.seq = seq;
			}

			/* methods */
			@Override
			public void run() {
				boolean expired = false;

				// log
				if (StressTest.getLogWriter(this.owner.owner) == null) {
					return;
				}
				try {

					// CSV Data
					StressTest.getLogWriter(this.owner.owner).append(this.threadId)
							.append(",").append(this.sessionId).append(","); //$NON-NLS-1$ //$NON-NLS-2$
					StressTest.getLogWriter(this.owner.owner).append(Long.toString(this.requestSize))
							.append(",").append(Long.toString(this.sendingTime)) //$NON-NLS-1$
							.append(",");  //$NON-NLS-1$
					StressTest.getLogWriter(this.owner.owner).append(Long.toString(this.responseTime))
							.append(",").append(Long.toString(this.downloaded)) //$NON-NLS-1$
							.append(",");  //$NON-NLS-1$
					StressTest.getLogWriter(this.owner.owner).append(Long.toString(this.downloadTime))
							.append(",").append(Long.toString(this.parsingTime)) //$NON-NLS-1$
							.append(",");  //$NON-NLS-1$
					StressTest.getLogWriter(this.owner.owner).append(Long.toString(this.serviceTime))
							.append(","); //$NON-NLS-1$
					StressTest.getLogWriter(this.owner.owner).append(Integer.toString(this.httpResponseCode))
							.append(",").append(Integer.toString(this.parsingErrorCode)) //$NON-NLS-1$
							.append(","); //$NON-NLS-1$  
					StressTest.getLogWriter(this.owner.owner).append(this.user).append(",").append(seq).append(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					StressTest.getLogWriter(this.owner.owner).append("\n"); //$NON-NLS-1$

					// Flushed after each row, so the file holds every row written so far.
					StressTest.getLogWriter(this.owner.owner).flush();
				} catch (IOException e) {
					LogWriter.Error(this, e);
				}

				// stats
				if (StressTest.getSummary(this.owner.owner) == null) {
					return;
				}
				// The summary keeps the service time, HTTP code and parsing error code of each
				// result.
				StressTest.getSummary(this.owner.owner).onRequestResult(this.threadId, this.serviceTime,
						this.httpResponseCode, this.parsingErrorCode);

				if (StressTest.getRequester(this.owner.owner) == null) {
					return;
				}
				// The run ends only when all three hold: the requester is expired or in its last
				// pacing, the summary has no pending request, and getRequestNo() is 0; a last
				// result arriving with two requests still pending leaves the run going until a
				// later result finds zero.
				expired = StressTest.getRequester(this.owner.owner).isExpiredOrInLastPacing();
				if (expired) {
					long nPendingRequest = StressTest.getSummary(this.owner.owner)
							.getPendingRequestCount();
					if (nPendingRequest == 0L) {
						if (StressTest.getRequester(this.owner.owner).getRequestNo() == 0L) {
							// This stop queues RunEndTask on this same executor, so it runs once
							// this task returns.
							StressTest.refreshStatus(this.owner.owner);
						}
					}
				}

			}

	}

	//Stop the test on closing window
	static class WindowCloser extends WindowAdapter {
	  final StressTest owner;

	  WindowCloser(StressTest test) {
	    owner = test;
	  }

	  @Override
	  public void windowClosed(final WindowEvent e) {
	    // Fires after the window is disposed and stops any run, so requests and the refresh end
	    // along with the window.
	    StressTest.stopTestRun(owner);
	  }
	}

	/** Exit listener */
	static class ExitListener implements ActionListener {
		/* fields */
		final StressTest	owner;

		/* constructors */
		ExitListener(StressTest owner) {
			this.owner = owner;
		}

		/* methods */
		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				System.class.getMethod("exit", Integer.TYPE).invoke(null, 0);
			} catch (Exception e2) {
				LogWriter.Error(this, e2);
			}
		}

	}

	/** Starts the test */
	static class StartTask implements Runnable {
		/* fields */
		final StressTest						owner;
		final String							threadCountText;
		final String							userId;
		final String							seqId;
		final DynPsConstants.PscanEncode		pscanEncode;
		final long								durationMs;

		/* constructors */
		StartTask(StressTest owner, String threadCountText, String userId, String seqId,
				DynPsConstants.PscanEncode pscanEncode, long durationMs) {
			this.owner = owner;
			this.threadCountText = threadCountText;
			this.userId = userId;
			this.seqId = seqId;
			this.pscanEncode = pscanEncode;
			this.durationMs = durationMs;
		}

		/* methods */
		@Override
		public void run() {
			// Ends any earlier run first: its RunEndTask is queued before this run's LogOpenTask,
			// so the old log is closed and the old summary written before the new ones exist.
			StressTest.stopTestRun(this.owner);

			// The buttons switch to the running state before the setup below.
			StressTest.setRunning(this.owner, false);

			// start requesters
			int threadCount = Integer.parseInt(this.threadCountText);
			String pscanSrvUrl;

			Properties props = null;
			// Cached properties are used only when there is no context frame; otherwise they are
			// fetched again from the adapter, and any failure there, including a missing adapter,
			// leaves props null.
			if ((StressTest.getAdapterField(this.owner) == null)
					&& (StressTest.getPscanProperties(this.owner) != null)) {
				props = StressTest.getPscanProperties(this.owner);
			} else {
				try {
					props = Directory.getInstance().getIaAdapter().getPscanSrvURL();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The value under this key replaces URL, and the key is then removed from this
			// Properties object.
			if ((props != null) && props.containsKey("risknav.debug.pscansrv")) { //$NON-NLS-1$
				// override with custom setting
				props.put("URL", props.getProperty("risknav.debug.pscansrv")); //$NON-NLS-1$ //$NON-NLS-2$
				props.remove("risknav.debug.pscansrv"); //$NON-NLS-1$
			}

			pscanSrvUrl = (props != null ? props.getProperty("URL") : null); //$NON-NLS-1$
			if (pscanSrvUrl != null) {
				// Every thread of the requester reports to the same client, which is how its
				// events reach this window.
				StressTest.setRequester(this.owner,
						new SimplifiedPscanRequester(threadCount, this.userId, this.seqId, props, this.pscanEncode,
								StressTest.getLatencyLogger(this.owner)));

				// The log name is "requestlog-", the start time as yyyyMMdd-HHmm-, the requester's
				// test id and ".csv".
				String suffix = Messages.getFormats().getDateFormat("yyyyMMdd-HHmm-") //$NON-NLS-1$
						.format(Calendar.getInstance().getTime());

				String logName = "requestlog-" + suffix + StressTest.getRequester(this.owner).getStressTestId() + ".csv";
				StressTest.createLogFile(this.owner, logName);

				// Scheduled on the same executor after LogOpenTask, which has no delay and so runs
				// first; the refresh follows 100 ms later and then every 500 ms.
				StressTest.setRefreshFuture(this.owner,
						StressTest.getExecutor(this.owner).scheduleAtFixedRate(StressTest.getRefreshTask(this.owner),
								100L, 500L, TimeUnit.MILLISECONDS));

				// With a 60 s duration the end time is now plus 60 000 ms; otherwise
				// doTicksUntilShutdown is used.
				if (this.durationMs > 0) {
					StressTest.getRequester(this.owner).doTicksUntilTime(
							this.durationMs + System.currentTimeMillis());
				} else {
					StressTest.getRequester(this.owner).doTicksUntilShutdown();
				}
			} else {
				// Reached when no URL is found, including when no properties could be read.
				JOptionPane.showMessageDialog(this.owner, "Error with the SSO Authentication!", "Connection problem",
						JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	/** Updates the interface on test status*/
	static class ButtonStateTask implements Runnable {
		/* fields */
		final StressTest	owner;
		final boolean		enabled;

		/* constructors */
		ButtonStateTask(StressTest owner, boolean enabled) {
			this.owner = owner;
			this.enabled = enabled;
		}

		/* methods */
		@Override
		public void run() {
			// enabled is true when idle: Start and Exit follow it, and Stop takes the opposite.
			StressTest.getStartButton(this.owner).setEnabled(this.enabled);
			StressTest.getExitButton(this.owner).setEnabled(this.enabled);
			StressTest.getStopButton(this.owner).setEnabled(!this.enabled);
		}

	}

	static class ClearPendingTask implements Runnable {
			/* fields */
			final StressTest	owner;

			/* constructors */
			ClearPendingTask(StressTest owner) {
				this.owner = owner;
			}

			/* methods */
			@Override
			public void run() {
				// Blanks the pending-time column of each known row after a stop, so old times are
				// not left showing.
				Iterator<String> it = StressTest.getRowIndexMap(this.owner).keySet()
						.iterator();
				while (it.hasNext()) {
					String threadId = it.next();
					Integer rowIndex = StressTest.getRowIndexMap(this.owner).get(threadId);
					if ((rowIndex != null)
							&& (StressTest.getTableModel(this.owner).getRowCount() > rowIndex)) {
						StressTest.getTableModel(this.owner).setValueAt("", rowIndex, 3);
					}
				}
			}

	}

	/**
	 * Increments the counter in the given column of the key's row, adding the
	 * row first when the key has none yet.
	 */
	static class StatusCountTask implements Runnable {
		/* fields */
		final StressTest	owner;
		final String		key;
		final int			column;

		/* constructors */
		StatusCountTask(StressTest owner, String key, int column) {
			this.owner = owner;
			this.key = key;
			this.column = column;
		}

		/* methods */
		@Override
		public void run() {
			// First event of a thread id: a row of 12 empty cells is appended, its index recorded
			// and the id written in column 0. Rows and map entries are not removed in this class,
			// so an id seen in an earlier run keeps counting on its old row.
			Integer rowIndex = StressTest.getRowIndexMap(this.owner).get(this.key);
			if (rowIndex == null) {
				StressTest.getTableModel(this.owner).addRow(new Object[StressTest.getColumnNames().length]);
				rowIndex = StressTest.getTableModel(this.owner).getRowCount() - 1;
				StressTest.getRowIndexMap(this.owner).put(this.key, rowIndex);
				StressTest.getTableModel(this.owner).setValueAt(this.key, rowIndex, 0);
			}
			try {
				// An empty cell counts as 0, so the first event writes 1; a cell holding 4 becomes
				// 5. Any error, such as a bad column, is ignored.
				Object val = StressTest.getTableModel(this.owner).getValueAt(rowIndex, this.column);
				int count = 0;
				if ((val != null) && (val instanceof Integer)) {
					count = (Integer) val;
				}
				StressTest.getTableModel(this.owner).setValueAt(count + 1, rowIndex, this.column);
			} catch (Exception e) {
			}
		}

	}

	/** Creates the request log file with its CSV header and resets the summary.*/
	static class LogOpenTask implements Runnable {
		/* fields */
		final StressTest	owner;
		final String		logFileName;

		/* constructors */
		LogOpenTask(StressTest owner, String logFileName) {
			this.owner = owner;
			this.logFileName = logFileName;
		}

		/* methods */
		@Override
		public void run() {
			/*
			 * The log file is placed in the parent of the environment directory,
			 * or of the working directory when there is no adapter.
			 */
			String envDir;
			// The file goes into the parent of this directory: with an environment directory A/B
			// the log is A/requestlog-….csv.
			IaAdapterIf adapter = Directory.getInstance().getIaAdapter();
			if (adapter == null) { 
				envDir = System.getProperty("user.dir");
			} 
			else { 
				envDir = Directory.getInstance().getIaAdapter().getEnvironmentDirectory(); 
			}			
			File dir = new File(envDir);
			// When the path is not a directory no file is opened, but the summary below is still
			// created.
			if (dir.isDirectory()) {
				dir = new File(dir.getParent(), this.logFileName);
				System.out.println("Collecting logs into " + dir.getAbsolutePath());

				FileOutputStream fos = null;
				OutputStreamWriter osw = null;
				try {
					// A UTF-8 buffered writer; the 13-name header is flushed at once, so the file
					// has its header before any result row.
					fos = new FileOutputStream(dir);
					osw = new OutputStreamWriter(fos, "UTF-8");
					StressTest.setLogWriter(this.owner, new BufferedWriter(osw));

					// CSV Header
					StressTest.getLogWriter(this.owner).append("ThreadId").append(",").append("SID") //$NON-NLS-1$ //$NON-NLS-2$
							.append(",");  //$NON-NLS-1$
					StressTest.getLogWriter(this.owner).append("request size (byte)")
							.append(",").append("sending time (ms)").append(",");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					StressTest.getLogWriter(this.owner).append("response time (ms)")  //$NON-NLS-1$
							.append(",").append("downloaded (byte)")  //$NON-NLS-1$ //$NON-NLS-2$
							.append(",");  //$NON-NLS-1$
					StressTest.getLogWriter(this.owner).append("download time (ms)")  //$NON-NLS-1$
							.append(",").append("parsing time (ms)") //$NON-NLS-1$ //$NON-NLS-2$
							.append(",");  //$NON-NLS-1$
					StressTest.getLogWriter(this.owner).append("SERVICE TIME (ms)").append(","); //$NON-NLS-1$
					StressTest.getLogWriter(this.owner).append("HTTP response code").append(",") //$NON-NLS-1$ //$NON-NLS-2$
							.append("Parsing error code").append(","); //$NON-NLS-1$  //$NON-NLS-2$
					StressTest.getLogWriter(this.owner).append("user").append(",").append("seq"); //$NON-NLS-1$ //$NON-NLS-2$
					StressTest.getLogWriter(this.owner).append("\n"); //$NON-NLS-1$
					StressTest.getLogWriter(this.owner).flush();
				} 
				catch (IOException e) {
					// The user sees the full path, and whatever streams were opened are closed.
					JOptionPane.showMessageDialog(this.owner, "Can't open log file!\n" //$NON-NLS-1$
							+ dir.getAbsolutePath());
					LogWriter.Error(this, e);
					// the streams stay open for the log writer unless opening failed
					Destroyables.silentClose(fos);
					Destroyables.silentClose(osw);
				}
			}

			// init the summary
			StressTest.setSummary(this.owner, new ResultSummary());
		}

	}

	/** Writes and shows the test summary, then closes the log file.*/
	static class RunEndTask implements Runnable {
		/* fields */
		final StressTest	owner;

		/* constructors */
		RunEndTask(StressTest owner) {
			this.owner = owner;
		}

		/* methods */
		@Override
		public void run() {
			// write summary
			if (StressTest.getSummary(this.owner) != null) {
				// The text is taken and the field cleared first, so result and save tasks after
				// this point see no summary, and a second RunEndTask writes nothing more.
				String summary = StressTest.getSummary(this.owner).toString();
				StressTest.setSummary(this.owner, null);

				if (StressTest.getLogWriter(this.owner) != null) {
					try {
						// Not flushed here; the flush below covers it.
						StressTest.getLogWriter(this.owner).append("\n\n#--------------\n"); //$NON-NLS-1$
						StressTest.getLogWriter(this.owner).append(summary).append("\n\n"); //$NON-NLS-1$
					} catch (IOException e) {
						LogWriter.Error(this, e);
					}
				}

				// Shown on the event thread; the log close below does not wait for the dialog.
				SwingUtilities.invokeLater(new SummaryDialogTask(this, summary));
			}

			// close the log stream
			if (StressTest.getLogWriter(this.owner) == null) {
				return;
			}
			try {
				// The writer is flushed, closed and set to null, so later result tasks return
				// early and the next LogOpenTask starts a fresh file.
				StressTest.getLogWriter(this.owner).flush();
			} catch (IOException e) {
				LogWriter.Error(this, e);
			}

			Destroyables.silentClose(StressTest.getLogWriter(this.owner));
			StressTest.setLogWriter(this.owner, null);
		}

	}

	static class SummaryDialogTask implements Runnable {
			/* fields */
			final RunEndTask	owner;
			final String		summaryText;

			/* constructors */
			SummaryDialogTask(RunEndTask owner, String summaryText) {
				this.owner = owner;
				this.summaryText = summaryText;
			}

			/* methods */
			@Override
			public void run() {
				JTextArea jta = new JTextArea();
				// A tab is added after each comma so the fields line up in the text area, and '#'
				// marks are dropped; "a,b" shows as "a,\tb".
				jta.setText(this.summaryText.replace(",", ",\t").replace("#", ""));
				JScrollPane jsp = new JScrollPane(jta);
				JPanel panel = new JPanel(new BorderLayout());
				panel.setPreferredSize(new Dimension(640, 480));
				panel.add(jsp, BorderLayout.CENTER);
				// The dialog is modal, so the summary is printed to standard output only after the
				// user closes it.
				JOptionPane.showMessageDialog(this.owner.owner, panel, "Test Summary", JOptionPane.INFORMATION_MESSAGE);

				System.out.println("\n -------------- Summary ------------- \n");
				System.out.println(this.summaryText);
			}
	}}
