/*
 * Subscribes the position tab's key through its subscriber, only while the tab is enabled.
 */
package com.solvirix.riskNav.db;

class PositionSubscribeTask implements Runnable {
	
    final PositionTab l;

    PositionSubscribeTask( final PositionTab l) { this.l = l; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.subscribe( l.getKey() );
    }
}
