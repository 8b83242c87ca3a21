package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.LogWriter;

import java.io.IOException;

import javax.swing.SwingUtilities;

/** Writes and shows the test summary, then closes the log file.*/
class StressTest$11 implements Runnable {
	/* fields */
	final StressTest	owner;

	/* constructors */
	StressTest$11(StressTest owner) {
		this.owner = owner;
	}

	/* methods */
	@Override
	public void run() {
		// write summary
		if (StressTest.getSummary(this.owner) != null) {
			// The summary is taken and cleared first, so a second run of this task writes and
			// shows it only once.
			String summary = StressTest.getSummary(this.owner).toString();
			StressTest.setSummary(this.owner, null);
			
			if (StressTest.getLogWriter(this.owner) != null) {
				try {
					// The "#" prefix marks the summary block apart from the CSV rows in the log
					// file.
					StressTest.getLogWriter(this.owner).append("\n\n#--------------\n"); //$NON-NLS-1$
					StressTest.getLogWriter(this.owner).append(summary).append("\n\n"); //$NON-NLS-1$
				} catch (IOException e) {
					LogWriter.Error(this, e);
				}
			}
			
			// The dialog is posted to the Swing event thread and is not shown from this task's
			// thread.
			SwingUtilities.invokeLater(new StressTest$11$1(this, summary));
		}

		// close the log stream
		if (StressTest.getLogWriter(this.owner) == null) {
			return;
		}
		try {
			StressTest.getLogWriter(this.owner).flush();
		} catch (IOException e) {
			LogWriter.Error(this, e);
		}

		// The writer is closed and then cleared, so later log tasks find null and skip writing.
		Destroyables.silentClose(StressTest.getLogWriter(this.owner));
		StressTest.setLogWriter(this.owner, null);
	}

}
