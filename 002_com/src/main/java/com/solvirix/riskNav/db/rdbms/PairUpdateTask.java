package com.solvirix.riskNav.db.rdbms;

/** Applies a paired update to the portfolio and contract tables. */
class PairUpdateTask implements Runnable {
    final String newModel, oldModel;
    final RiskUpdater owner;

    PairUpdateTask(RiskUpdater t, String n, String o) {
        owner = t;
        newModel = n;
        oldModel = o;
    }

    @Override
    public void run() {
        // The portfolio table is updated before the contract table.
        owner.portfolioTable().renamePortfolio(oldModel, newModel);
        owner.contractTable().renamePortfolio(oldModel, newModel);
    }
}
