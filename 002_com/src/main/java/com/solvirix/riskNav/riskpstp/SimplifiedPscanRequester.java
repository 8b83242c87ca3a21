package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import riskpstp.DynPsConstants;

/**
 * Sends price-scan requests to the price-scan server from a number of threads, one request per
 * thread and pacing interval, and reports each request's events and statistics to its client.
 */
public class SimplifiedPscanRequester
{
	/** Numbers the request threads of all requesters. */
	static final AtomicInteger threadCounter = new AtomicInteger();
	/**
	 * Numbers the requesters, so each stress test id gets its own T number.
	 */
	private static final AtomicInteger testCounter = new AtomicInteger();
	/** Pacing interval in milliseconds, property "PACING" of the server properties. */
	private static final long DEFAULT_PACING = 1000L;

	private final int threadCount;
	private final String user;
	private final String seq;
	private final String url;
	private final DynPsConstants.PscanEncode encoding;
	private final ClientIf client;
	private final long pacing;
	private final String stressTestId;
	private final ExecutorService pool;
	private final AtomicLong requestNo = new AtomicLong();
	private final AtomicLong sequence = new AtomicLong();
	private volatile boolean shutdown;
	private volatile boolean timerActive;
	private volatile long endTime;

	public SimplifiedPscanRequester(int threadCount, String user, String seq, Properties serverProperties,
			DynPsConstants.PscanEncode encoding, ClientIf client)
	{
		// A zero or negative thread count still runs one thread.
		this.threadCount = Math.max(1, threadCount);
		this.user = user;
		this.seq = seq;
		this.url = serverProperties.getProperty("URL");
		this.encoding = encoding;
		this.client = client;
		long p = DEFAULT_PACING;
		try {
			// A missing property keeps the default. A non-numeric one is logged and also keeps the
			// default. A negative pacing means no sleep between batches.
			p = Long.parseLong(serverProperties.getProperty("PACING", Long.toString(DEFAULT_PACING)).trim());
		} catch (NumberFormatException e) {
			LogWriter.Error(this, e);
		}
		this.pacing = p;
		// E.g. the third requester with 4 threads gets "T3-4".
		this.stressTestId = "T" + testCounter.incrementAndGet() + "-" + this.threadCount;
		// The pool has one thread per request of a batch, so a batch can run at once.
		this.pool = Executors.newFixedThreadPool(this.threadCount, new ScanThreadFactory());
	}

	public String getStressTestId()
	{
		return stressTestId;
	}

	/** Sends requests each pacing interval until the given time (millis) or a shutdown. */
	public void doTicksUntilTime(long time)
	{
		// Blocks the caller until the end time or a shutdown. tick shuts the pool down when it
		// ends, so a requester cannot be ticked a second time: the pool rejects further tasks.
		endTime = time;
		timerActive = true;
		tick();
	}

	/** Sends requests each pacing interval until shutdown. */
	public void doTicksUntilShutdown()
	{
		// Long.MAX_VALUE marks "until shutdown", which getRemaniningTime reports as 0.
		endTime = Long.MAX_VALUE;
		timerActive = false;
		tick();
	}

	private void tick()
	{
		try {
			while (!shutdown && System.currentTimeMillis() < endTime) {
				long start = System.currentTimeMillis();
				for (int i = 0; i < threadCount && !shutdown; i++) {
					// Counted before the task is handed over, so getRequestNo cannot read zero
					// while a handed-over task has not finished yet.
					requestNo.incrementAndGet();
					pool.execute(new OwnerRunnable(this));
				}
				// Sleeps out the rest of the pacing interval, capped by the end time. E.g. with
				// pacing 1000, 300 ms spent handing out the batch and 5000 ms left, it sleeps 700.
				// If the batch took longer than the pacing, the next batch starts at once.
				long rest = Math.min(pacing - (System.currentTimeMillis() - start), endTime - System.currentTimeMillis());
				if (rest > 0) {
					Thread.sleep(rest);
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the finally block still shuts the pool down.
			Thread.currentThread().interrupt();
		} finally {
			timerActive = false;
			pool.shutdown();
		}
	}

	public void shutdown()
	{
		// Queued and running requests still finish. The tick loop stops at its next check, after
		// the current sleep.
		shutdown = true;
		pool.shutdown();
	}

	public boolean isTimerActive()
	{
		return timerActive;
	}

	/** Milliseconds left until the end time; 0 when running until shutdown or past the end. */
	public long getRemaniningTime()
	{
		long end = endTime;
		if (end == Long.MAX_VALUE) {
			return 0;
		}
		return Math.max(0, end - System.currentTimeMillis());
	}

	/** True once shut down or when no further pacing interval starts before the end time. */
	public boolean isExpiredOrInLastPacing()
	{
		// E.g. with a pacing of 1000 and 800 ms left before the end time, this is true.
		return shutdown || System.currentTimeMillis() + pacing >= endTime;
	}

	/** Number of requests handed to the threads and not finished yet. */
	public long getRequestNo()
	{
		return requestNo.get();
	}

	/** One request: sends it, reads and checks the answer, and reports events and statistics to the client. */
	void runTask()
	{
		String threadId = Thread.currentThread().getName();
		// E.g. "T3-4-17", unique within this requester.
		String sid = stressTestId + "-" + sequence.incrementAndGet();
		long requestSize = 0, sendingTime = 0, responseTime = 0, downloaded = 0, downloadingTime = 0, parseTime = 0;
		int httpCode = 0;
		int parseError = ClientIf.PARSING_ERROR_CODE_OK;
		long start = System.currentTimeMillis();
		try {
			client.onRequestStart(threadId);
			// A null user or seq is sent as an empty value. The encode field is sent only when an
			// encoding is set.
			byte[] body = ("sid=" + enc(sid) + "&user=" + enc(user) + "&seq=" + enc(seq)
					+ (encoding != null ? "&encode=" + enc(encoding.name()) : "")).getBytes(StandardCharsets.UTF_8);
			requestSize = body.length;
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream os = con.getOutputStream()) {
					os.write(body);
				}
				long sent = System.currentTimeMillis();
				sendingTime = sent - start;
				client.onRequestSent(threadId, sent);
				// Blocks until the server answers.
				httpCode = con.getResponseCode();
				long answered = System.currentTimeMillis();
				responseTime = answered - sent;
				client.onHttpResponse(threadId, httpCode);
				// Bodies of non-200 answers are not read, so downloaded stays 0 and no content
				// check runs.
				byte[] content = new byte[0];
				if (httpCode == HttpURLConnection.HTTP_OK) {
					try (InputStream in = con.getInputStream()) {
						content = readAll(in);
					}
				}
				downloaded = content.length;
				long read = System.currentTimeMillis();
				downloadingTime = read - answered;
				if (httpCode == HttpURLConnection.HTTP_OK) {
					parseError = check(threadId, sid, new String(content, StandardCharsets.UTF_8).trim());
				}
				parseTime = System.currentTimeMillis() - read;
			} finally {
				// Disconnects after success and after any failure.
				con.disconnect();
			}
		} catch (IOException e) {
			// Only I/O failures are caught; the statistics are then logged with the values reached
			// so far. Other exceptions leave the task after the counter is decremented and skip
			// the statistics.
			client.onIOException(threadId);
		} finally {
			// Decremented in every case, so a failing request still lets the count return to zero.
			requestNo.decrementAndGet();
		}
		client.logStatistics(threadId, sid, requestSize, sendingTime, responseTime, downloaded, downloadingTime, parseTime,
				System.currentTimeMillis() - start, httpCode, parseError, user, seq);
	}

	/** Checks the answer: none, not a price scan, another request's or user's, rejected, or a price scan. */
	private int check(String threadId, String sid, String xml)
	{
		// Checked after trimming, so a body of only whitespace counts as missing.
		if (xml.isEmpty()) {
			client.onMissingContent(threadId);
			return ClientIf.PARSING_ERROR_CODE_MISSING_CONTENT;
		}
		if (!xml.startsWith("<")) {
			client.onCorruptedContent(threadId);
			return ClientIf.PARSING_ERROR_CODE_CORRUPTED_OR_UNKNOWN_CONTENT;
		}
		// A mismatch needs both a missing sid and a missing non-empty user. With no user, a body
		// without the sid still passes.
		if (!xml.contains(sid) && (user != null && !user.isEmpty() && !xml.contains(user))) {
			client.onInvalidUsrOrSeqContent(threadId);
			return ClientIf.PARSING_ERROR_CODE_ID_MISMATCH;
		}
		// A reject still counts as parse code OK. The text from "<reject" to the end is passed on.
		int r = xml.indexOf("<reject");
		if (r >= 0) {
			client.onTpsRejected(threadId, xml.substring(r));
			return ClientIf.PARSING_ERROR_CODE_OK;
		}
		client.onTpsArrived(threadId);
		return ClientIf.PARSING_ERROR_CODE_OK;
	}

	private static String enc(String s) throws IOException
	{
		// A null value is sent as an empty string; UTF-8 is always supported, so the encoding
		// itself does not fail.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// The read returns -1 at the end of the stream; with a non-empty buffer it never returns 0
		// before that.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public interface ClientIf {

		/**
		 * Codes are distinct powers of two, so they can be combined as bit flags; 0 means no error.
		 */
		int PARSING_ERROR_CODE_OK = 0;
		int PARSING_ERROR_CODE_MISSING_CONTENT = 2;
		int PARSING_ERROR_CODE_EMPTY_COMMAND_LIST = 4;
		int PARSING_ERROR_CODE_CORRUPTED_OR_UNKNOWN_CONTENT = 8;
		int PARSING_ERROR_CODE_ID_MISMATCH = 16;
	
		/**
		 * Gets notified if the client received a TPS from the server
		 * @param xml the tps in xml representation
		 */
		void onTpsArrived(String xml);

		/**
		 * Gets notified if the client received a TPS which has been rejected
		 * @param xml the tps in xml representation
		 * @param rejectMsg the reject message
		 */
		void onTpsRejected(String xml, String rejectMsg);

		/**
		 * Gets notified on every HTTP response
		 * @param sessionId the request session Message ID
		 * @param code the HTTP code
		 */
		void onHttpResponse(String sessionId, int code);

		/** Gets notified when a request starts */
		void onRequestStart(String sessionId);

		/**
		 * Called when the response has no content, matching PARSING_ERROR_CODE_MISSING_CONTENT.
		 */
		void onMissingContent(String sessionId);

		/**
		 * Called when the content cannot be parsed, matching
		 * PARSING_ERROR_CODE_CORRUPTED_OR_UNKNOWN_CONTENT.
		 */
		void onCorruptedContent(String sessionId);

		/**
		 * User or seq. are not correct, or mismatch
		 */
		void onInvalidUsrOrSeqContent(String sessionId);

		/** Gets notified on every request sent to the server */
		void onRequestSent(String sessionId, long sendingTime);

		/**
		 * Gets notified on an IOException
		 */
		void onIOException(String sessionId);

		/** 
		 * Receives the current request statistics
		 * @param respCount previous results count
		 * @param pendingCnt current pending requests
		 * @param duration total duration in millis up to this stage
		 * @param excepCount previous exception count
		 * @param httpErrorCode the http response code
		 * @param parserErrorCode see <code>PARSING_ERROR_CODE_</code> constants
		 */
		void logStatistics(String hostUrl, String usr, long minServicetime, long maxServicetime, long avgServicetime, 
				long respCount, long pendingCnt, long duration, long excepCount, int httpErrorCode, int parserErrorCode,
				String argIdent, String element);
	}
}
