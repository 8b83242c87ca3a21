package com.solvirix.riskNav.view.main;

class PortfolioReloadTask implements Runnable
{
	final PortfolioReloadListener parent;
	PortfolioReloadTask(PortfolioReloadListener parent) {
		this.parent = parent;
	}

	@Override
    public void run() {
		// The call's return value is discarded; only its side effect, if any, matters.
		parent.owner.getSensEditor();
	}

}
