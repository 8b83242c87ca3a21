/*
 * Resumes an enabled position tab by subscribing its key again with the given list; disabled tabs
 * skip the call.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class PositionResumeListTask implements Runnable {
	
    final PositionTab l;
    final ArrayList arrayList;

    PositionResumeListTask( final PositionTab l, final ArrayList arrayList) { this.l = l; this.arrayList = arrayList; }

    @Override
	public void run() {
        if( !l.isEnabled()) return;
        l.subscriber.subscribe( l.getKey(), arrayList );
    }
}
