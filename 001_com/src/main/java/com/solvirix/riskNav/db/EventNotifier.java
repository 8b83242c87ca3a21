/*
 * Runnable carrying one portfolio event and its source, so that the source's static notifyEvent
 * can deliver the event later.
 */
package com.solvirix.riskNav.db;

/** Delegates portfolio events to listeners. */
class EventNotifier implements Runnable {

	final PortfolioListenerIf.PoEvent event;
	final PortfolioEventSource owner;

	EventNotifier(PortfolioEventSource owner, PortfolioListenerIf.PoEvent event) {
		this.owner = owner;
		this.event = event;
	}

	@Override
	public void run() {
		PortfolioEventSource.notifyEvent(owner, event);
	}

}
