package com.solvirix.riskNav.db.rdbms;

import java.util.Observer;

/**
 * Passes an observer to the position cache.
 */
class ObserverRemovalTask implements Runnable {
    final Observer o;
    final RiskDatabase owner;

    ObserverRemovalTask(RiskDatabase db, Observer o) {
        this.o = o;
        owner = db;
    }

    @Override
    public void run() {
        // Despite the class name, this adds the observer to the underlying (industry) cache.
        owner.getUnderlyingCache().addObserver(o);
        owner.getUnderlyingCache().flush(); // the observers read what was written before they were registered
    }

}
