/*
 * Runnable carrying a set of tabs so that the event source's static notifyTabs can be called with
 * them later.
 */
package com.solvirix.riskNav.db;

import java.util.EnumSet;

/** Delegates selection updates to listeners. */
class SelectionUpdater implements Runnable {

	final EnumSet tabs;
	final PortfolioEventSource owner;

	SelectionUpdater(PortfolioEventSource owner, EnumSet tabs) {
		this.owner = owner;
		this.tabs = tabs;
	}

	@Override
	public void run() {
		PortfolioEventSource.notifyTabs(owner, tabs);
	}

}
