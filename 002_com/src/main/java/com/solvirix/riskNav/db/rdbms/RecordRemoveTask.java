/*
 * Defers removing a ComboPositionKey: run() passes the stored key to removeRecord on the owner's
 * facade from ScenarioRiskUpdater.getFacade.
 */
package com.solvirix.riskNav.db.rdbms;

class RecordRemoveTask implements Runnable {
    final ScenarioRiskUpdater owner;
    final ComboPositionKey record;

    RecordRemoveTask(ScenarioRiskUpdater parent, ComboPositionKey key) {
        owner = parent;
        record = key;
    }

    @Override
    public void run() {
        ScenarioRiskUpdater.getFacade(owner).removeRecord(record);
    }
}
