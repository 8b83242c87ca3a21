/*
 * Runnable that hands a set of changed measures, with the source's portfolio, to each non-null
 * listener of the event source. This happens only in run mode 0. In any other mode, or without a
 * portfolio, no listener is called.
 */
package com.solvirix.riskNav.db;

import java.util.Set;

/** Delegates measure set changes to listeners. */
class MeasureSetNotifier implements Runnable {

	final Set measures;
	final PortfolioEventSource owner;

	MeasureSetNotifier(PortfolioEventSource owner, Set measures) {
		this.owner = owner;
		this.measures = measures;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		Portfolio portfolio = PortfolioEventSource.portfolioOf(owner);
		int c = Portfolio.getRunMode();
		if (portfolio != null) {
			for (PortfolioListenerIf l : PortfolioEventSource.listenersOf(owner)) {
				if (c != 0) {
					return;
				}
				if (l != null) {
					l.onPortfolioEvents(portfolio, measures);
				}
			}
		}
	}

}
