/*
 * Defers adding a whole set of contract ids: run() hands the stored set to addContractIds on the
 * owner's facade.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

class SetAddTask implements Runnable {
    final ScenarioRiskUpdater owner;
    final Set contractIds;

    SetAddTask(ScenarioRiskUpdater parent, Set index) {
        owner = parent;
        contractIds = index;
    }

    @Override
    public void run() {
        ScenarioRiskUpdater.getFacade(owner).addContractIds(contractIds);
    }
}
