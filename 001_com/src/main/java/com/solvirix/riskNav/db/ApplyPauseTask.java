package com.solvirix.riskNav.db;

/**
 * Applies a paused status to the {@link PortfolioSubscriptionManager}.
 */
class ApplyPauseTask implements Runnable {

  /**
   * Paused status for the {@link #owner}.
   */
  final boolean flag;

  /**
   * Manager the paused status is applied to.
   */
  final PortfolioSubscriptionManager owner;

  /**
   * Ctor.
   *
   * @param manager {@link PortfolioSubscriptionManager}.
   * @param flag    The paused status.
   */
  ApplyPauseTask(final PortfolioSubscriptionManager manager, final boolean flag) {

    this.owner = manager;
    this.flag = flag;
  }

  @Override
  public void run() {

    // The status is applied only when the task is run, on whichever thread runs it.
    PortfolioSubscriptionManager.applyPauseOf(owner, flag);
  }
}
