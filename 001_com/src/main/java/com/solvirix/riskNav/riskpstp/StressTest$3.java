package com.solvirix.riskNav.riskpstp;

import java.net.HttpURLConnection;

/**
 * Receives the requester events and records them in the table, the summary
 * and the log file
 */
class StressTest$3 implements SimplifiedPscanRequester$ClientIf {
	/* fields */
	final StressTest	owner;

	/* constructors */
	StressTest$3(StressTest owner) {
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
		// Each event maps to a fixed status column number passed to recordStatus; these numbers
		// must match that method's columns.
		StressTest.recordStatus(this.owner, threadId, 7);
	}

	/**
	 * Process after tps arrived
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onTpsArrived(java.lang.String)
	 */
	@Override
	public void onTpsArrived(String threadId) {
		StressTest.recordStatus(this.owner, threadId, 6);
	}

	/**
	 * Process an added Request
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onRequestStart(java.lang.String)
	 */
	@Override
	public void onRequestStart(String threadId) {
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
		StressTest.recordStatus(this.owner, threadId, 2);
		// The summary update runs on the executor so the requester thread does not touch the
		// summary directly.
		StressTest.getExecutor(this.owner).execute(new StressTest$3$1(this, threadId, sentTimeMillis));
	}

	/**
	 * Process a downloaded Missing Content Request
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onMissingContent(java.lang.String)
	 */
	@Override
	public void onMissingContent(String threadId) {
		StressTest.recordStatus(this.owner, threadId, 8);
	}

	/**
	 * Process a downloaded Corrupted Content Request
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onCorruptedContent(java.lang.String)
	 */
	@Override
	public void onCorruptedContent(String threadId) {
		StressTest.recordStatus(this.owner, threadId, 9);
	}

	/**
	 * Process a downloaded Invalid (or noncorresponding Usr/Seq) Content Request
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onInvalidUsrOrSeqContent(java.lang.String)
	 */
	@Override
	public void onInvalidUsrOrSeqContent(String threadId) {
		StressTest.recordStatus(this.owner, threadId, 10);
	}
	
	/**
	 * Process an IO Exception on the Request
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onIOException(java.lang.String)
	 */
	@Override
	public void onIOException(String threadId) {
		StressTest.recordStatus(this.owner, threadId, 11);
	}

	/**
	 * Process the Http Response code of the Request
	 * 
	 * @see com.solvirix.riskNav.riskpstp.SimplifiedPscanRequester.ClientIf#onHttpResponse(java.lang.String,int)
	 */
	@Override
	public void onHttpResponse(String threadId, int httpResponseCode) {
		// Only 200 counts as a success; every other code, redirects included, goes to the error
		// status.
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
		// All values are captured into the task, which then writes the log and updates the stats
		// on the executor.
		StressTest.getExecutor(this.owner).execute(new StressTest$3$2(this, threadId, sessionId, requestSize,
				sendingTime, responseTime, downloaded, downloadTime, parsingTime, serviceTime, httpResponseCode,
				parsingErrorCode, user, seq));
	}

}
