package com.solvirix.riskNav.riskpstp;

/**
 * Runs on the executor, so summary updates stay on the same thread as the result logging.
 */
class StressTest$3$1 implements Runnable {
  final String threadId;
  final long requestSent;
  final StressTest$3 outer;

  StressTest$3$1(StressTest$3 o, String s, long l) {
    outer = o;
    threadId = s;
    requestSent = l;
  }

  public void run() {
    // The summary may already be cleared when the run ends, so the null check drops late events.
    if (StressTest._access$1000(outer.stressTest) != null)
      StressTest._access$1000(outer.stressTest).onRequestSent(threadId, requestSent);
  }
}
