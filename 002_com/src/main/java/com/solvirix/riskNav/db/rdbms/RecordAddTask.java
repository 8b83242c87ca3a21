/*
 * Defers adding a ComboPositionKey: run() passes the stored key to addRecord on the facade that
 * ScenarioRiskUpdater.getFacade returns for the owner.
 */
package com.solvirix.riskNav.db.rdbms;

class RecordAddTask implements Runnable {
    final ScenarioRiskUpdater owner;
    final ComboPositionKey record;

    RecordAddTask(ScenarioRiskUpdater parent, ComboPositionKey key) {
        owner = parent;
        record = key;
    }

    @Override
    public void run() {
        ScenarioRiskUpdater.getFacade(owner).addRecord(record);
    }
}
