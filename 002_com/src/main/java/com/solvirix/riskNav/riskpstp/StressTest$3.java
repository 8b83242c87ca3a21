package com.solvirix.riskNav.riskpstp;

/**
 * Requester callbacks map each request event to a status column code for that thread's row;
 * statistics work goes to the executor.
 */
class StressTest$3 implements SimplifiedPscanRequester$ClientIf {
  final StressTest stressTest;

  StressTest$3(StressTest test) {
    stressTest = test;
  }

  @Override
  public void onTpsRejected(String requestThreadID, String errorMessage) {
    // Codes used: 1 start, 2 sent, 4 HTTP 200, 5 other HTTP code, 6 TPS arrived, 7 TPS rejected, 8
    // missing, 9 corrupted, 10 invalid user or sequence, 11 I/O error.
    StressTest._access$1300(stressTest, requestThreadID, 7);
  }

  @Override
  public void onTpsArrived(String requestThreadID) {
    StressTest._access$1300(stressTest, requestThreadID, 6);
  }

  @Override
  public void onRequestStart(String requestThreadID) {
    StressTest._access$1300(stressTest, requestThreadID, 1);
  }

  @Override
  public void onRequestSent(final String threadId, final long requestSent) {
    StressTest._access$1300(stressTest, threadId, 2);
    // Summary bookkeeping is handed to the executor and not done on the requester's calling
    // thread.
    StressTest._access$1400(stressTest).execute(new StressTest$3$1(this, threadId, requestSent));
  }

  @Override
  public void onMissingContent(String requestThreadID) {
    StressTest._access$1300(stressTest, requestThreadID, 8);
  }

  @Override
  public void onCorruptedContent(String requestThreadID) {
    StressTest._access$1300(stressTest, requestThreadID, 9);
  }

  @Override
  public void onInvalidUsrOrSeqContent(String requestThreadID) {
    StressTest._access$1300(stressTest, requestThreadID, 10);
  }

  @Override
  public void onIOException(String requestThreadID) {
    StressTest._access$1300(stressTest, requestThreadID, 11);
  }

  @Override
  public void onHttpResponse(String requestThreadID, int code) {
    if (code != 200) {
      // Any code other than exactly 200, including other 2xx codes, counts as an HTTP failure.
      StressTest._access$1300(stressTest, requestThreadID, 5);
    } else {
      StressTest._access$1300(stressTest, requestThreadID, 4);
    }
  }

  @Override
  public void logStatistics(final String threadId, final String SID,
      final long requestSize, final long requestSendingTime,
      final long requestResponseTime, final long requestDownloaded,
      final long requestDownloadingTime, final long requestParseTime,
      final long requestServiceTime, final int httpCode,
      final int parseErrorCode, final String user, final String seq) {

    // The values are copied into a task so log writes and summary updates are serialized on the
    // executor.
    StressTest._access$1400(stressTest).execute(new StressTest$3$2(this, threadId, SID, requestSize,
        requestSendingTime, requestResponseTime, requestDownloaded, requestDownloadingTime, requestParseTime,
        requestServiceTime, httpCode, parseErrorCode, user, seq));
  }
}
