package com.solvirix.riskNav.model.tps;

/**
 * Takes the pending filter, clears it and applies it.
 */
class ClearTask implements Runnable {
    final PortfolioContext owner;

    ClearTask(PortfolioContext p) {
        owner = p;
    }


    @Override
    public void run() {
        // The pending filter is cleared before it is applied, so a filter set during the apply is
        // kept for the next run.
        PositionFilter filter = PortfolioContext.takePendingFilter(owner);
        PortfolioContext.setPendingFilter(owner, null);

        owner.applyFilter(filter);
    }

}
