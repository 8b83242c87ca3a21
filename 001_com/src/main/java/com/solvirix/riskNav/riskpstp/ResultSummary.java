/*
 * Collects response-time statistics for sent requests and renders them as a comma-separated text
 * report. onRequestSent stores a send timestamp per request id and raises the pending count.
 * onRequestResult drops that entry, updates min, max and average, tallies the HTTP status and
 * parse-error codes, and adds the response to one latency bucket from intervals. toString prints
 * these totals, the two code tallies and a per-bucket table with percentages and running
 * cumulative percentages. getPendingTime reports how long a still-pending request has waited.
 */
package com.solvirix.riskNav.riskpstp;

import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ResultSummary {
    /**
     * Latency buckets in milliseconds, checked in order; each between bucket excludes its lower
     * bound and includes its upper one, so the ranges neither overlap nor leave gaps and every
     * long value falls in exactly one, e.g. 250 lands in "< 250 ms" and 251 in ".25 - .5 sec".
     */
    private static final IntervalTest[] intervals = new IntervalTest[]{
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

    /**
     * Responses per HTTP status code, and on the next line per parse-error code; a key appears
     * only once that code has been seen.
     */
    private Map<Integer, Integer> statusCounts = new HashMap<>();
    private Map<Integer, Integer> parseErrorCounts = new HashMap<>();
    /**
     * Send time per request id, kept until its result arrives so getPendingTime can measure the
     * wait.
     */
    private Map<String, Long> pendingSends = Collections.synchronizedMap(new HashMap<>());

    /**
     * Sentinel starting values, so before any response toString prints Long.MAX_VALUE as the
     * minimum and -1 as the maximum.
     */
    private long minTime = Long.MAX_VALUE;
    private long maxTime = -1L;
    private long avgTime = 0;
    private long totalTime = 0;
    private long responseCount = 0;
    /**
     * Counts sends minus results, regardless of whether the result's id was found in pendingSends.
     */
    private long pendingCount = 0;
    /**
     * Parallel to intervals: slot i counts the responses that matched intervals[i].
     */
    private long[] intervalCounts = new long[intervals.length];


    public void onRequestSent(String requestIdIn, long startTimeMs) {
        pendingCount++;
        pendingSends.put(requestIdIn, startTimeMs);
    }

    public void onRequestResult(String requestIdIn, long responseTimeIn, int responseCodeIn, int parseErrorCodeIn) {

        pendingSends.remove(requestIdIn);

        // running average over all responses so far
        totalTime += responseTimeIn;
        // Integer division truncates, e.g. times 100, 100 and 101 give a total of 301 and an
        // average of 100.
        avgTime = totalTime / (++responseCount);
        minTime = Math.min(responseTimeIn, minTime);
        maxTime = Math.max(responseTimeIn, maxTime);
        incKey(statusCounts, responseCodeIn);
        incKey(parseErrorCounts, parseErrorCodeIn);

        // Stops at the first matching bucket; because the buckets cover every value, each response
        // increments exactly one slot.
        for (int i = 0, intervalsLength = intervalCounts.length; i < intervalsLength; i++) {
            if (intervals[i].test(responseTimeIn)) {
                intervalCounts[i]++;
                break;
            }
        }

        pendingCount--;
    }

    public String toString() {
        StringBuilder res = new StringBuilder();

        res = res.append("# RespCount,MinServ.time [ms],MaxServ.time [ms],AvgServ.time [ms],");
        res = res.append("\n");
        res.append(Long.toString(responseCount)).append(",");
        res.append(Long.toString(minTime)).append(",");
        res.append(Long.toString(maxTime)).append(",");
        res.append(Long.toString(avgTime)).append(",");
        res.append("\n\n");
        res.append("# HTTP response code,Request No,");
        res.append("\n");
        printMap(res, statusCounts);
        res.append("\n");
        res.append("# ParseError,Request No,");
        res.append("\n");

        printMap(res, parseErrorCounts);
        res.append("\n");

        final NumberFormat numberFormat = Messages.getFormats().getNumberInstanceOfNumberFormat();

        res.append("# ServiceTimes,RequestNo,RequestNo (%),Accumulated (%),");
        res.append("\n");

        // Running sum of the row percentages, so the Accumulated column reaches about 100 % on the
        // last row.
        double prevPrec = 0;
        for (int i = 0, intervalsLength = intervalCounts.length; i < intervalsLength; i++) {
            res.append(intervals[i].getLabel()).append(",");
            res.append(Long.toString(intervalCounts[i])).append(",");
            // E.g. 3 of 12 responses gives 25; with no responses this is 0/0 in double arithmetic,
            // which yields NaN rather than an exception.
            double perc = 100.0 * intervalCounts[i] / responseCount;
            res.append(numberFormat.format(perc)).append(" %").append(",");
            prevPrec += perc;
            res.append(numberFormat.format(prevPrec)).append(" %").append(",");
            res.append("\n");

        }
        return res.toString();
    }

    /**
     * Returns the elapsed time as mm:ss only once a pending request has waited more than one
     * second; an unknown or already answered id, or one sent within the last second, gives "...".
     * E.g. sent at 0 and asked at 65500 yields "01:05".
     */
    public String getPendingTime(String requestId, long currentTime) {
        final Long sendTime = pendingSends.get(requestId);
        if (sendTime != null) {
            long timeSpent = currentTime - sendTime;
            if (timeSpent > 1000) {
                timeSpent = currentTime - sendTime;
                return formatTime(timeSpent);
            }
        }
        return "...";

    }

    public long getPendingRequestCount() {
        return pendingCount;
    }


    /**
     * Starts a missing key at 1, otherwise adds one to its count.
     */
    private static void incKey(Map<Integer, Integer> map, int key) {
        Integer val = map.get(key);
        val = val == null ? 1
                : val + 1;
        map.put(key, val);
    }

    /**
     * Emits one "key,count," line per entry in the map's iteration order, which for a HashMap is
     * unspecified.
     */
    private static void printMap(StringBuilder sb, Map<Integer, Integer> map) {
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            sb.append(Integer.toString(e.getKey()))
                    .append(",")
                    .append(Integer.toString(e.getValue()))
                    .append(",");
            sb.append("\n");
        }
    }

    private static IntervalTest lessOrEqualThen(final String label, final long threshold) {
        return new IntervalTest() {
            @Override
            public boolean test(long value) {
                return value <= threshold;
            }

            @Override
            public String getLabel() {
                return label;
            }
        };
    }

    private static IntervalTest greaterThen(final String label, final long threshold) {
        return new IntervalTest() {
            @Override
            public boolean test(long value) {
                return value > threshold;
            }

            @Override
            public String getLabel() {
                return label;
            }
        };
    }

    /**
     * Matches the half-open range (fromExcl, toIncl].
     */
    private static IntervalTest between(final String label, final long fromExcl, final long toIncl) {
        return new IntervalTest() {
            @Override
            public boolean test(long value) {
                return value > fromExcl && value <= toIncl;
            }

            @Override
            public String getLabel() {
                return label;
            }
        };
    }

    /**
     * Drops the sub-second remainder and does not wrap minutes into hours, e.g. 3725999 ms gives
     * 3725 s and "62:05".
     */
    public static String formatTime(long mills) {
        long sec = mills / 1000L;
        int m = (int) (sec / 60L);
        int s = (int) (sec % 60L);
        return String.format("%02d:%02d", m, s);
    }

}
