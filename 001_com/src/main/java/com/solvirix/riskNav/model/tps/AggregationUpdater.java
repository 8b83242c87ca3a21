package com.solvirix.riskNav.model.tps;

/**
 * Switches the owner's stopped state and requests a refresh, but only when the state actually
 * changes.
 */
class AggregationUpdater implements Runnable {
    final boolean stopped;
    final AbstractTpsManager owner;

    /*package*/ AggregationUpdater(AbstractTpsManager manager, boolean stop) {
        owner = manager;
        stopped = stop;
    }

    @Override
    public void run() {
        // nothing to do when the owner is already in the requested state
        if (stopped == AbstractTpsManager.isStopped(owner)) return;
        // The state is set before the refresh is requested, so the refresh sees the new value.
        AbstractTpsManager.setStopped(owner, stopped);

        owner.requestRefresh();
    }
}
