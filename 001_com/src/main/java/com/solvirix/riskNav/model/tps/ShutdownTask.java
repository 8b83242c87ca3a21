package com.solvirix.riskNav.model.tps;

/**
 * Clears and resets the owner's state, then requests a refresh.
 */
class ShutdownTask implements Runnable {
    final PortfolioContext owner;

    ShutdownTask(PortfolioContext p) {
        owner = p;
    }


    /**
     * Order matters: the state is cleared, then reset, and only then is a refresh requested.
     */
    @Override
    public void run() {
        PortfolioContext.clearState(owner);
        PortfolioContext.resetAll(owner);
        owner.requestRefresh();
    }

}
