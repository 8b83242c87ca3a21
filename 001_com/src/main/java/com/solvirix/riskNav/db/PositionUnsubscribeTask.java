/*
 * Unsubscribes the position tab's key through its subscriber, only while the tab is enabled.
 */
package com.solvirix.riskNav.db;

class PositionUnsubscribeTask implements Runnable {
	
    final PositionTab l;

    PositionUnsubscribeTask( final PositionTab l) { this.l = l; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.unsubscribe( l.getKey() );
    }
}
