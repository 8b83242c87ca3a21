package com.solvirix.riskNav.util;

import riskenv.Directory;

/**
 * A schedulable runnable that synchronizes itself with the {@link Directory}, by using a sessionId.
 * 
 * <p/>Any action that was interrupted by a session refresh/switch is canceled.
 */
final class DeferredRunnable implements Runnable {
  final private int sessionId;
  final private long timestamp;
  final private Runnable task;

  /**
   * @param sessionId the 'current' sessionId at the time when the original action was created.
   * @param timestamp of the current time 
   * @param task the original action to be executed.
   */
  DeferredRunnable(int sessionId, long timestamp, Runnable task) {
    this.sessionId = sessionId;
    this.timestamp = timestamp;
    this.task = task;
  }

  @Override
  public void run() {
    
    // Cancel the execution of the pending action, if the current sessionId does not match.
    if (sessionId != Directory.getInstance().getSessionIdWeakLocking())
      return;
    
    // skip the action if it is no longer current
    if (!Messages.isCurrent(timestamp))
      return;
    
    // runs the original action
    task.run();
  }
  
}
