/*
 * Runnable that unsubscribes the tab owner's key, doing nothing for a disabled owner.
 */
package com.solvirix.riskNav.db;

class OwnerUnsubscribeTask implements Runnable {
	
    final TabOwner l;

    OwnerUnsubscribeTask( final TabOwner l) { this.l = l; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.unsubscribe( l.getKey() );
    }
}
