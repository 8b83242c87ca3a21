/*
 * Subscribes an enabled position tab's key together with the given list through its subscriber;
 * skipped when the tab is disabled.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class PositionSubscribeListTask implements Runnable {
	
    final PositionTab l;
    final ArrayList arrayList;

    PositionSubscribeListTask( final PositionTab l, final ArrayList arrayList) { this.l = l; this.arrayList = arrayList; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.subscribe( l.getKey(), arrayList );
    }
}
