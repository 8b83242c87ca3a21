/*
 * Creates the updater's worker threads as daemon threads named RiskNav-Risk-Updater, logging each
 * creation. RiskUpdater.runOrSubmit recognises its own thread by this exact name, so the two
 * strings must stay equal.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.ThreadFactory;

class UpdaterThreadFactory implements ThreadFactory {

    final RiskUpdater owner;
    
    UpdaterThreadFactory(RiskUpdater owner) {
        this.owner = owner;
    }
    
    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = new Thread(runnable, "RiskNav-Risk-Updater");
        // As a daemon thread, it does not keep the JVM alive on its own.
        t.setDaemon(true);
        LogWriter.Info(owner, new Object[]{"RiskNav-Risk-Updater", "created"});
        return t;
    }

}
