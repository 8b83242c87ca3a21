package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.LogWriter;

import java.io.IOException;

class StressTest$3$2 implements Runnable {
		/* fields */
		final StressTest$3	owner;
		final String		threadId, sessionId;
		final long			requestSize, sendingTime, responseTime, downloaded,
												downloadTime, parsingTime, serviceTime;
		final int			httpResponseCode, parsingErrorCode;
		final String		user, seq;

		/* constructors */
		StressTest$3$2(StressTest$3 owner, String threadId, String sessionId, long requestSize, long sendingTime, long responseTime, long downloaded,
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
				// With no log writer, the statistics update below is skipped as well as the log
				// line.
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
				// The trailing comma gives data rows one more field than the header row has.
				StressTest.getLogWriter(this.owner.owner).append(this.user).append(",").append(seq).append(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				StressTest.getLogWriter(this.owner.owner).append("\n"); //$NON-NLS-1$

				StressTest.getLogWriter(this.owner.owner).flush();
			} catch (IOException e) {
				LogWriter.Error(this, e);
			}

			// stats
			if (StressTest.getSummary(this.owner.owner) == null) {
				// The request result is recorded only while a summary exists.
				return;
			}
			StressTest.getSummary(this.owner.owner).onRequestResult(this.threadId, this.serviceTime,
					this.httpResponseCode, this.parsingErrorCode);

			if (StressTest.getRequester(this.owner.owner) == null) {
				return;
			}
			expired = StressTest.getRequester(this.owner.owner).isExpiredOrInLastPacing();
			if (expired) {
				long nPendingRequest = StressTest.getSummary(this.owner.owner)
						.getPendingRequestCount();
				// The status is refreshed only when the run has expired, nothing is pending and
				// the request count is zero.
				if (nPendingRequest == 0L) {
					if (StressTest.getRequester(this.owner.owner).getRequestNo() == 0L) {
						StressTest.refreshStatus(this.owner.owner);
					}
				}
			}

		}

}
