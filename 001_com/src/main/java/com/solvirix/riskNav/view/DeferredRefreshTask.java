package com.solvirix.riskNav.view;

/**
 * The status bar's refresh, queued to run on the event dispatch thread after the context's delay.
 */
class DeferredRefreshTask implements Runnable {

	final PortfolioStatusBar owner;

	DeferredRefreshTask(PortfolioStatusBar owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PortfolioStatusBar.updateStatusOf(owner);
	}
}
