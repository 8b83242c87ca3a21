/*
 * Accumulates per-request timing statistics and renders them as a comma-separated text report.
 * Each request is reported twice. onRequestSent records its send time under a session id.
 * onRequestResult removes that entry and folds the measured duration into the min, max, average,
 * response-code, parse-error and service-time-bucket counts. getPendingTime uses the stored send
 * times to show how long an unanswered request has waited.
 */
package com.solvirix.riskNav.riskpstp;

import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Collects statistics
 */
public class ResultSummary {
	/**
	 * Service-time buckets, tested in order. Each is lower-exclusive and upper-inclusive, so 250
	 * ms lands in the first and 1000 ms in ".75 - 1 sec". Together they cover every long value, so
	 * each duration is counted in exactly one bucket; negatives fall into the first.
	 */
	private static IntervalTest[] intervals = new IntervalTest[] {
		lessOrEqualThen("< 250 ms", 250),
		between(".25 - .5 sec", 250, 500),
		between(".5 - .75 sec", 500, 750),
		between(".75 - 1 sec", 750, 1000),
		between("1 - 1.25 sec", 1000, 1250),
		between("1.25-1.5 sec", 1250, 1500),
		between("1.5 - 2 sec", 1500, 2000),
		between("2 - 2.5 sec", 2000, 2500),
		between("2.5 - 5 sec", 2500, TimeUnit.SECONDS.toMillis(5)),
		between("5 - 10 sec", TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(10)),
		between("10 - 30 sec", TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(30)),
		between("30 - 60 sec", TimeUnit.SECONDS.toMillis(30), TimeUnit.SECONDS.toMillis(60)),
		between("1 - 2 min", TimeUnit.MINUTES.toMillis(1), TimeUnit.MINUTES.toMillis(2)),
		between("2 - 3 min", TimeUnit.MINUTES.toMillis(2), TimeUnit.MINUTES.toMillis(3)),
		between("3 - 6 min", TimeUnit.MINUTES.toMillis(3), TimeUnit.MINUTES.toMillis(6)),
		between("6 - 10 min", TimeUnit.MINUTES.toMillis(6), TimeUnit.MINUTES.toMillis(10)),
		greaterThen("> 10 min", TimeUnit.MINUTES.toMillis(10))
	};
	private Map<Integer, Integer> responseCodeCounts;
	private Map<Integer, Integer> parseErrorCounts;
	private long minTime;
	private long maxTime;
	/**
	 * Truncated integer mean of totalTime over respCount, recomputed on every result; durations
	 * 500 and 501 give 500.
	 */
	private long avgTime;
	private long totalTime;
	private long respCount;
	private long pendingRequests;
	private Map<String, Long> pendingSentTimes;
	/**
	 * One counter per entry of intervals at the same index, so both arrays must keep the same
	 * length.
	 */
	private long[] serviceTimeCounts;
	
	public ResultSummary() {
		this.responseCodeCounts = new HashMap<>();
		this.parseErrorCounts = new HashMap<>();
		// Only the send-time map is wrapped for synchronization; the counters are plain fields.
		this.pendingSentTimes = Collections.synchronizedMap(new HashMap<>());
		
		// Sentinels until the first result arrives; toString prints them unchanged if no result
		// has been recorded.
		this.minTime = Long.MAX_VALUE;
		this.maxTime = -1;
		this.avgTime = 0;
		this.respCount = 0;
		this.pendingRequests = 0;
		
		this.serviceTimeCounts = new long[intervals.length];
	}
	
	/**
	 * os is the send time; getPendingTime subtracts it from its now argument and formats the
	 * difference as milliseconds.
	 */
	public void onRequestSent(String sessionId, long os) {
		pendingRequests++;
		pendingSentTimes.put(sessionId, os);
	}

	public void onRequestResult(String sessionId, long duration, int responseCode, int parseErrorCode) {
		// Once removed, getPendingTime for this session falls back to "...".
		pendingSentTimes.remove(sessionId);
		
		// global values
		totalTime += duration;
		avgTime = totalTime / ++respCount;
		minTime = Math.min(duration, minTime);
		maxTime = Math.max(duration, maxTime);
		
		// response code and error counts
		incKey(responseCodeCounts, responseCode);
		incKey(parseErrorCounts, parseErrorCode);
		
		// interval counts
		inner:
		for (int i = 0, is = serviceTimeCounts.length; i < is; i++) {
			// The first matching bucket is counted; because buckets do not overlap, the break only
			// skips the remaining tests.
			if (intervals[i].test(duration)) {
				serviceTimeCounts[i]++;
				break inner;
			}
		}
		
		pendingRequests--;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("# RespCount,");
		sb.append("MinServ.time [ms]," );
		sb.append("MaxServ.time [ms],");
		sb.append("AvgServ.time [ms],");
		sb.append("\n");
		
		sb.append(Long.toString(respCount)).append(",");
		sb.append(Long.toString(minTime)).append(",");
		sb.append(Long.toString(maxTime)).append(",");
		sb.append(Long.toString(avgTime)).append(",");
		sb.append("\n\n");
		
		sb.append("# HTTP response code,Request No,\n");
		// Rows follow HashMap iteration order, not the numeric order of the codes.
		printMap(sb, responseCodeCounts);
		sb.append("\n");	
		
		sb.append("# ParseError,Request No,\n");
		printMap(sb, parseErrorCounts);
		sb.append("\n");		
		
		sb.append("# ServiceTimes,RequestNo,RequestNo (%),Accumulated (%),\n");
		// Percentages use the number format supplied by Messages.
		NumberFormat nf = Messages.getFormats().getNumberInstanceOfNumberFormat();
		double percent, sum = 0;
		for (int i = 0, is = serviceTimeCounts.length; i < is; i++) {
			sb.append(intervals[i].getLabel()).append(",");
			sb.append(Long.toString(serviceTimeCounts[i])).append(",");
			
			// This bucket's share of all results; sum carries the running total, so the last row's
			// Accumulated column comes to about 100 %.
			percent = serviceTimeCounts[i] * 100d / respCount;
			sb.append(nf.format(percent)).append(" %").append(",");

			sum += percent;
			sb.append(nf.format(sum)).append(" %").append(",");
			sb.append("\n");
		}
		
		return sb.toString();
	}

	public String getPendingTime(String sessionId, long now) {
		Long sent;
		// Shows "..." when no send time is stored (never sent or already answered) or the wait is
		// at most one second; a 65000 ms wait shows "01:05".
		if ((sent = pendingSentTimes.get(sessionId)) != null) {
			long diff = now - sent;
			if (diff <= 1000) {
				return "...";
			}
			return formatTime(diff);
		}
		
		return "...";
	}

	public long getPendingRequestCount() {
		return pendingRequests;
	}
	
	/**
	 * A missing key starts at 1, so each value equals how many results carried that code.
	 */
	private static void incKey(Map<Integer, Integer> ints, int key) {
		Integer val = ints.get(key);
		val = val == null ? 1 : val + 1;
		ints.put(key, val);
	}

	private static void printMap(StringBuilder sb, Map<Integer, Integer> ints) {
		Map.Entry<Integer, Integer> entry;
		for (Iterator<Map.Entry<Integer, Integer>> iterator = ints.entrySet().iterator(); iterator.hasNext();) {
			entry = iterator.next();
			sb.append(Integer.toString(entry.getKey())).append(",");
			sb.append(Integer.toString(entry.getValue())).append(",");
			sb.append("\n");
		}
	}

	private static IntervalTest lessOrEqualThen(final String label0, final long t) {
		return new IntervalTest() {
			final long threshold = t;
			final String label = label0;
			@Override
			public boolean test(long val) {
				return val <= threshold;
			}

			@Override
			public String getLabel() {
				return label;
			}
		};
	}
	
	private static IntervalTest greaterThen(final String label0, final long t) {
		return new IntervalTest() {
			final long threshold = t;
			final String label = label0;
			@Override
			public boolean test(long val) {
				return val > threshold;
			}

			@Override
			public String getLabel() {
				return label;
			}
		};
	}
	
	private static IntervalTest between(final String label0, final long from, final long to) {
		return new IntervalTest() {
			final long lowerBound = from;
			final long upperBound = to;
			final String label = label0;
			@Override
			public boolean test(long val) {
				return lowerBound < val && val <= upperBound;
			}

			@Override
			public String getLabel() {
				return label;
			}
		};
	}

	/** Formats a duration in millis as total minutes and seconds (mm:ss) */
	public static String formatTime(long duration) {
		// Fractional seconds are dropped and minutes are not capped at 60: 3725000 ms gives 3725
		// s, which is 62 minutes 5 seconds, shown as "62:05".
		long seconds = duration / 1000;
		int minutes = (int) (seconds / 60);
		int secs = (int) (seconds % 60);
		return String.format("%02d:%02d", minutes, secs);
	}

	/**
	 * Bucket predicate plus the label printed in the ServiceTimes rows.
	 */
	interface IntervalTest {
		public boolean test(long val);

		public String getLabel();
	}
}
