/*
 * Deletes all stored positions of one portfolio through the owning updater's deleter and logs the
 * count. It then clears the modified flag of the passed Portfolio, unless that Portfolio is null
 * or its isAllAccounts() is true.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;

class GlobalRiskRemovalTask implements Runnable {
    final String portfolioKey;
    final Portfolio callback;
    final ScenarioRiskUpdater owner;

    GlobalRiskRemovalTask(ScenarioRiskUpdater owner, String portfolioKey, final Portfolio callback) {
        this.owner = owner;
        this.portfolioKey = portfolioKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This runs on the updater's single worker thread, so it follows any task submitted before
        // it.
        int positionsRemoved = owner.deleter.deletePositionsByPortfolio(portfolioKey);

        int[] sentinel = RiskUpdater.getSentinel();
        LogWriter.Info(this, "Removed global risks", positionsRemoved, portfolioKey);

        Portfolio portfolio = callback;
        if (portfolio == null) return;
        if (sentinel == null) {
            if (portfolio == null) return;
            portfolio = callback;
        }
        boolean isAllAccounts = portfolio.isAllAccounts();
        if (sentinel == null && !isAllAccounts) {
            callback.setModified(false);
        }
    }
}
