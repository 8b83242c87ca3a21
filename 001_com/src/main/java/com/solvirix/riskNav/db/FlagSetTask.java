package com.solvirix.riskNav.db;

/**
 * Passes a flag to the {@link PortfolioSubscriptionManager}.
 */
class FlagSetTask implements Runnable {

  /**
   * Value passed on to setNanAsZeroOf when the task runs.
   */
  final boolean flag;

  /**
   * Manager the flag is applied to.
   */
  final PortfolioSubscriptionManager owner;

  /**
   * Ctor.
   *
   * @param manager The manager that receives the flag.
   * @param flag    The flag.
   */
  FlagSetTask(final PortfolioSubscriptionManager manager, final boolean flag) {

    this.owner = manager;
    this.flag = flag;
  }

  @Override
  public void run() {

    // The flag is applied when run() executes, not when the task is created.
    PortfolioSubscriptionManager.setNanAsZeroOf(owner, flag);
  }
}
