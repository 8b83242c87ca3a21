/*
 * Defers removing a set of contract ids: run() hands the stored set to removeContractIds on the
 * facade returned for the owner.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

class SetRemoveTask implements Runnable {
    final ScenarioRiskUpdater owner;
    final Set contractIds;

    SetRemoveTask(ScenarioRiskUpdater parent, Set index) {
        owner = parent;
        contractIds = index;
    }

    @Override
    public void run() {
        ScenarioRiskUpdater.getFacade(owner).removeContractIds(contractIds);
    }
}
