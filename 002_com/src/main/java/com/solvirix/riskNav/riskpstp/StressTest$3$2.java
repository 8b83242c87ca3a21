package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.log.LogWriter;

import java.io.IOException;

/**
 * Writes one CSV row per finished request and checks whether the run is complete.
 */
class StressTest$3$2 implements Runnable {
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
  final StressTest$3 outer;

  StressTest$3$2(StressTest$3 o, String s, String s1, long l1, long l2, long l3, long l4, long l5, long l6, long l7,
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
    // With no open log, nothing is written and the completion check is skipped as well.
    if (StressTest._access$1500(outer.stressTest) == null) {
      return;
    }
    try {
      // Field order must match the header written when the log opens; each row ends with a
      // trailing comma before the newline.
      StressTest._access$1500(outer.stressTest).append(threadId).append(",").append(SID).append(",");
      StressTest._access$1500(outer.stressTest).append(Long.toString(requestSize)).append(",").append(Long.toString(requestSendingTime)).append(",");
      StressTest._access$1500(outer.stressTest).append(Long.toString(requestResponseTime)).append(",").append(Long.toString(requestDownloaded)).append(",");
      StressTest._access$1500(outer.stressTest).append(Long.toString(requestDownloadingTime)).append(",").append(Long.toString(requestParseTime)).append(",");
      StressTest._access$1500(outer.stressTest).append(Long.toString(requestServiceTime)).append(",");
      StressTest._access$1500(outer.stressTest).append(Integer.toString(httpCode)).append(",").append(Integer.toString(parseErrorCode)).append(",");
      StressTest._access$1500(outer.stressTest).append(user).append(",").append(seq).append(",");
      StressTest._access$1500(outer.stressTest).append("\n");
      
      // Flushed per row so the file stays current if the process ends abruptly.
      StressTest._access$1500(outer.stressTest).flush();
    } catch (IOException e) {
      LogWriter.Error(this, e);
    }
    if (StressTest._access$1000(outer.stressTest) != null) {
      StressTest._access$1000(outer.stressTest).onRequestResult(threadId, requestServiceTime, httpCode, parseErrorCode);

      SimplifiedPscanRequester requester = StressTest._access$1100(outer.stressTest);

      // The run ends only when the requester is expired or in its last pacing, no requests are
      // pending, and the request number is zero.
      if (requester != null && requester.isExpiredOrInLastPacing()
              && StressTest._access$1000(outer.stressTest).getPendingRequestCount() == 0
              && requester.getRequestNo() == 0) {
          StressTest._access$1600(outer.stressTest);
      }
    }

  }
}
