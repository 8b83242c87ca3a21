/*
 * Runnable that delivers a set of tabs, with the event source's portfolio, to one listener; with a
 * null listener nothing is sent.
 */
package com.solvirix.riskNav.db;

import java.util.EnumSet;

/** Delegates change events to listener. */
class PortfolioNotifier implements Runnable {

	final PortfolioListenerIf listener;
	final EnumSet tabs;
	final PortfolioEventSource owner;

	PortfolioNotifier(PortfolioEventSource owner, PortfolioListenerIf l, EnumSet tabs) {
		this.owner = owner;
		this.listener = l;
		this.tabs = tabs;
	}

	@Override
	public void run() {
		int c = Portfolio.getSyncMode();
		PortfolioListenerIf l = listener;
		if (l != null) {
			l.onPortfolioEvents(PortfolioEventSource.portfolioOf(owner), tabs);
		}
	}

}
