/*
 * Refreshes the parent task's view for its keys once the delay has run.
 */
package com.solvirix.riskNav.db;

class DeferredCallTask implements Runnable {

    final DelayedRunTask parent;

    DeferredCallTask(DelayedRunTask delayedRunTask) {
        parent = delayedRunTask;
    }

    @Override
    public void run() {
        parent.view.refresh(parent.keys);
    }
}
