/*
 * Runnable that subscribes the tab owner's key together with the given list; the enabled check
 * happens when it runs, not when it is built.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class OwnerSubscribeListTask implements Runnable {
	
    final TabOwner l;
    final ArrayList arrayList;

    OwnerSubscribeListTask( final TabOwner l, final ArrayList arrayList) { this.l = l; this.arrayList = arrayList; }

    @Override
	public void run() { if( !l.isEnabled()) return; l.subscriber.subscribe( l.getKey(), arrayList );
    }
}
