/*
 * Pauses by unsubscribing the position tab's key; a disabled tab is left untouched.
 */
package com.solvirix.riskNav.db;

class PositionPauseTask implements Runnable {
	
    final PositionTab l;

    PositionPauseTask( final PositionTab l) { this.l = l; }

    @Override
	public void run() {
        if( !l.isEnabled()) return;
        l.subscriber.unsubscribe( l.getKey() );
    }
}
