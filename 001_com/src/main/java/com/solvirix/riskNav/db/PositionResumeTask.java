/*
 * Resumes an enabled position tab by subscribing its key again; otherwise does nothing.
 */
package com.solvirix.riskNav.db;

class PositionResumeTask implements Runnable {
	
    final PositionTab l;

    PositionResumeTask( final PositionTab l) { this.l = l; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.subscribe( l.getKey() );
    }
}
