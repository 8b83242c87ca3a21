package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.Underlying;

/**
 * Applies a model change only while the owner's time still matches the
 * expected value; afterwards flags the owner and sets its time to the
 * follow-up value.
 */
class SyncTask implements Runnable {
    final long time;
    final Underlying context;
    final long lastTime;
    final PortfolioContext owner;

    /*package*/ SyncTask(PortfolioContext p, long t, Underlying m, long n) {
        owner = p;
        time = t;
        context = m;
        lastTime = n;
    }

    @Override
    public void run() {
        // Skips the task when the owner's time moved on since scheduling, so stale model changes
        // are dropped.
        if (time != PortfolioContext.getTime(owner)) {
            return;
        }
        // The finally block marks the owner busy and advances its time even when the equality
        // check or setModel throws.
        try {
            if (!PortfolioContext.getModel(owner).equals(context)) {
                // set up to reflect model change
                PortfolioContext.setModel(owner, context);
            }
        } finally {
            PortfolioContext.getBusy(owner).set(true);
            owner.setTime(lastTime);
        }
    }

}
