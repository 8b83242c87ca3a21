/*
 * Creates the scenario-risk updater threads, all sharing one fixed name, each logged at creation.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.ThreadFactory;

class UpdaterThreadFactory implements ThreadFactory {
    final ScenarioRiskUpdater owner;

    UpdaterThreadFactory(ScenarioRiskUpdater parent) {
        owner = parent;
    }

    @Override
    public Thread newThread(Runnable r) {
        String label = "RiskNav-ScenarioRisk-Updater";
        Thread result = new Thread(r, label);
        // Daemon threads do not keep the JVM running; priority 2 sits below Thread.NORM_PRIORITY
        // of 5.
        result.setDaemon(true);
        result.setPriority(2);
        LogWriter.Info(this, label, "created");
        return result;
    }
}
