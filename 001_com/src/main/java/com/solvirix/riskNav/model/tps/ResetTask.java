/*
 * Runnable form of the context's state clear, capturing only the context and calling its static
 * clear routine.
 */
package com.solvirix.riskNav.model.tps;

/**
 * Clears the owner's aggregation state.
 */
class ResetTask implements Runnable {
    final PortfolioContext owner;

    ResetTask(PortfolioContext p) {
        owner = p;
    }

    @Override
    public void run() {
        PortfolioContext.clearState(owner);
    }
}
