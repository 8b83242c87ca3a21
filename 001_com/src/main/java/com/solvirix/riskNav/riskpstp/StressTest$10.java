package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.LogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/** Creates the request log file with its CSV header and resets the summary.*/
class StressTest$10 implements Runnable {
	/* fields */
	final StressTest	owner;
	final String		logFileName;

	/* constructors */
	StressTest$10(StressTest owner, String logFileName) {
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
		IaAdapterIf adapter = Directory.getInstance().getIaAdapter();
		if (adapter == null) { 
			envDir = System.getProperty("user.dir");
		} 
		else { 
			// The adapter is fetched again here rather than reusing the local, so a second lookup
			// must still return a non-null adapter.
			envDir = Directory.getInstance().getIaAdapter().getEnvironmentDirectory(); 
		}			
		File dir = new File(envDir);
		// When the resolved path is not a directory no log writer is set, and later log appends
		// are skipped because they check for a null writer.
		if (dir.isDirectory()) {
			// The file goes into the parent of the directory; if that directory has no parent,
			// getParent returns null and the name resolves against the working directory.
			dir = new File(dir.getParent(), this.logFileName);
			System.out.println("Collecting logs into " + dir.getAbsolutePath());

			FileOutputStream fos = null;
			OutputStreamWriter osw = null;
			try {
				fos = new FileOutputStream(dir);
				osw = new OutputStreamWriter(fos, "UTF-8");
				// The writer is stored before the header is written, so a failure while writing
				// the header still leaves the writer set on the owner.
				StressTest.setLogWriter(this.owner, new BufferedWriter(osw));

				// CSV Header
				StressTest.getLogWriter(this.owner).append("ThreadId").append(",").append("SID") //$NON-NLS-1$ //$NON-NLS-2$
						.append(",");  //$NON-NLS-1$
				// The header has thirteen columns, which must stay in step with the thirteen
				// values written per request.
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
				// The header ends after "seq" with no trailing comma, while each data row adds one
				// after seq.
				StressTest.getLogWriter(this.owner).append("user").append(",").append("seq"); //$NON-NLS-1$ //$NON-NLS-2$
				StressTest.getLogWriter(this.owner).append("\n"); //$NON-NLS-1$
				StressTest.getLogWriter(this.owner).flush();
			} 
			catch (IOException e) {
				JOptionPane.showMessageDialog(this.owner, "Can't open log file!\n" //$NON-NLS-1$
						+ dir.getAbsolutePath());
				LogWriter.Error(this, e);
				// the streams stay open for the log writer unless opening failed
				Destroyables.silentClose(fos);
				// Both streams are closed here, but the writer set on the owner before the failure
				// is not cleared.
				Destroyables.silentClose(osw);
			}
		}

		// init the summary
		StressTest.setSummary(this.owner, new ResultSummary());
	}

}
