/*
 * Runnable that unsubscribes the tab owner's key, checking isEnabled at run time.
 */
package com.solvirix.riskNav.db;

class OwnerRemoveTask implements Runnable {
	
    final TabOwner l;

    OwnerRemoveTask( final TabOwner l) { this.l = l; }

    @Override
	public void run() {
        if( !l.isEnabled()) return;
        l.subscriber.unsubscribe( l.getKey() );
    }
}
