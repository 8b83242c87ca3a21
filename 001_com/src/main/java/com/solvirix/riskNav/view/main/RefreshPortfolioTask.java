/*
 * Runs the delayed refresh: if the weakly held portfolio is still reachable, copies the panel's
 * refresh state into it and redisplays it without forcing.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;

class RefreshPortfolioTask implements Runnable{

	RefreshPortfolioTask( DelayedRefreshTask t) {
		owner = t;
	}


	@Override
	public void run() {
		Portfolio pf = (Portfolio) owner.portfolioRef.get();
		if ( pf == null ) return;
		pf.setRefreshState( StatusBarView.getRefreshState( owner.panel) );
		owner.panel.updateDisplay( pf, false);

	}

	final DelayedRefreshTask owner;

}
