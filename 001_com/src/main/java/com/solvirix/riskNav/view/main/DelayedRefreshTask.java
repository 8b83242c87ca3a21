/*
 * A runnable that, when run, schedules a RefreshPortfolioTask after the panel's refresh delay; the
 * portfolio is held only weakly, so a pending refresh does not keep it reachable.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.Messages;

import java.lang.ref.WeakReference;

class DelayedRefreshTask implements Runnable {

	DelayedRefreshTask ( StatusBarView p, WeakReference r) {
		panel = p;
		portfolioRef = r;
	}


	@Override
	public void run() {
		Messages.schedule( new RefreshPortfolioTask( this), 
				StatusBarView.getRefreshDelay( panel).longValue() );
	}


	final StatusBarView panel;
	final WeakReference portfolioRef;

}
