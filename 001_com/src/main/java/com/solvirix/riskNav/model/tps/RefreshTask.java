/*
 * Defers the context's pending-refresh handling: run calls its static refresh routine with the
 * stored context.
 */
package com.solvirix.riskNav.model.tps;

/**
 * Runs the owner's pending refresh handling.
 */
class RefreshTask implements Runnable {
    final PortfolioContext owner;

    RefreshTask(final PortfolioContext ctx) {
        owner = ctx;
    }


    @Override
    public void run() {
        PortfolioContext.refreshPending(owner);
    }
}
