package com.solvirix.riskNav.view.main;

class PortfolioReloadTask implements Runnable
{
	final PortfolioReloadListener parent;
	PortfolioReloadTask(PortfolioReloadListener parent) {
		this.parent = parent;
	}

	@Override
    public void run() {
		// The portfolio changed: drop the edited sizes and load the portfolio again.
		MarginSensPanel.callReloadAll(parent.owner);
	}

}
