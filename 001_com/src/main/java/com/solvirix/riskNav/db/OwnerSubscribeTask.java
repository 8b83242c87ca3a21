/*
 * Runnable that subscribes the tab owner's key only if the owner is enabled.
 */
package com.solvirix.riskNav.db;

class OwnerSubscribeTask implements Runnable {
	
    final TabOwner l;

    OwnerSubscribeTask( final TabOwner l) { this.l = l; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.subscribe( l.getKey() );
    }
}
