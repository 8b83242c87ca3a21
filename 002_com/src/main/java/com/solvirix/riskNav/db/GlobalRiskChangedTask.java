/*
 * Using the owner of the EquityLookupTask that created it, this task forces a measure refresh of
 * the owner's portfolio when a cache manager exists. It then fires GLOBAL_RISK_CHANGED on that
 * portfolio. A null portfolio skips both steps.
 */
package com.solvirix.riskNav.db;

class GlobalRiskChangedTask implements Runnable {
	final EquityLookupTask parent;
	
	GlobalRiskChangedTask(EquityLookupTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		Portfolio portfolio = parent.owner.getPortfolio();
		if (parent.owner.cacheManager != null) {
			if (portfolio != null) {
				parent.owner.cacheManager.forceMeasureRefresh(portfolio);
			}
		}
		if (portfolio == null) return;
		portfolio.fireEvent(PortfolioListenerIf.PoEvent.GLOBAL_RISK_CHANGED, false);
	}
}
