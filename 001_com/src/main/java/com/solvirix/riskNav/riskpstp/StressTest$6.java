package com.solvirix.riskNav.riskpstp;

import com.solvirix.riskNav.util.Messages;

import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import riskenv.Directory;

import riskpstp.DynPsConstants$PscanEncode;

/** Starts the test */
class StressTest$6 implements Runnable {
	/* fields */
	final StressTest						owner;
	final String							threadCountText;
	final String							userId;
	final String							seqId;
	final DynPsConstants$PscanEncode		pscanEncode;
	final long								durationMs;

	/* constructors */
	StressTest$6(StressTest owner, String threadCountText, String userId, String seqId,
			DynPsConstants$PscanEncode pscanEncode, long durationMs) {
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
		// Any previous run is stopped first, so only one requester is active at a time.
		StressTest.stopTestRun(this.owner);

		StressTest.setRunning(this.owner, false);

		// start requesters
		int threadCount = Integer.parseInt(this.threadCountText);
		String pscanSrvUrl;

		Properties props = null;
		// Local properties are used only when there is no adapter; otherwise the adapter supplies
		// them, and a failure leaves props null.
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

		if ((props != null) && props.containsKey("risknav.debug.pscansrv")) { //$NON-NLS-1$
			// override with custom setting
			props.put("URL", props.getProperty("risknav.debug.pscansrv")); //$NON-NLS-1$ //$NON-NLS-2$
			props.remove("risknav.debug.pscansrv"); //$NON-NLS-1$
		}

		pscanSrvUrl = (props != null ? props.getProperty("URL") : null); //$NON-NLS-1$
		if (pscanSrvUrl != null) {
			StressTest.setRequester(this.owner,
					new SimplifiedPscanRequester(threadCount, this.userId, this.seqId, props, this.pscanEncode,
							StressTest.getLatencyLogger(this.owner)));

			String suffix = Messages.get().getDateFormat("yyyyMMdd-HHmm-") //$NON-NLS-1$
					.format(Calendar.getInstance().getTime());

			// Example name: requestlog-20240101-1200-<test id>.csv, built from the pattern plus
			// the requester's id.
			String logName = "requestlog-" + suffix + StressTest.getRequester(this.owner).getStressTestId() + ".csv";
			StressTest.createLogFile(this.owner, logName);

			StressTest.setRefreshFuture(this.owner,
					StressTest.getExecutor(this.owner).scheduleAtFixedRate(StressTest.getRefreshTask(this.owner),
							100L, 500L, TimeUnit.MILLISECONDS));

			// A duration of zero or less means running until shutdown instead of until a deadline.
			if (this.durationMs > 0) {
				StressTest.getRequester(this.owner).doTicksUntilTime(
						this.durationMs + System.currentTimeMillis());
			} else {
				StressTest.getRequester(this.owner).doTicksUntilShutdown();
			}
		} else {
			// This message is shown whenever no URL could be found, whatever the cause.
			JOptionPane.showMessageDialog(this.owner, "Error with the SSO Authentication!", "Connection problem",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
