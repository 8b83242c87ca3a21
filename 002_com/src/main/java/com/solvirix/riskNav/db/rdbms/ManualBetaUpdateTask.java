/*
 * Saves a manual beta map for one portfolio, then clears that portfolio through the owner, then
 * schedules the callback after the delay.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

/** Applies the beta values for a portfolio. */
class ManualBetaUpdateTask implements Runnable {
    /**
     * The new betas and the betas in effect before, both passed to saveManualBetas.
     */
    final Map betaMap, priorBetas;
    final com.solvirix.riskNav.db.Flag store;
    final String portfolioId;
    final Runnable callback;
    final long doneInMs;
    final RiskUpdater owner;

    ManualBetaUpdateTask(RiskUpdater t, Map m, Map p, String id, com.solvirix.riskNav.db.Flag f, Runnable r, long d) {
        owner = t;
        betaMap = m;
        priorBetas = p;
        portfolioId = id;
        store = f;
        callback = r;
        doneInMs = d;
    }

    @Override
    public void run() {
        LogWriter.Info(this, "Update manual beta map", betaMap);
        // When no flag was given, the shared Flag.NULL_INSTANCE supplies the last argument, so a
        // null store does not throw here.
        RiskUpdater.saveManualBetas(owner, betaMap, priorBetas, portfolioId, !(store != null) ? com.solvirix.riskNav.db.Flag.NULL_INSTANCE.isSet() : store.isSet());
        // Clearing runs only after the save has returned.
        owner.clearPortfolio(portfolioId);
        Messages.scheduleDelayed(callback, doneInMs);
    }
}
