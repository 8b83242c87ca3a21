/*
 * Queued by RiskUpdater.dispatchCategory, this task deletes one risk key's position on the updater
 * thread. Bonds go to the owner's bond tracker, and every other category goes to that category's
 * statement handler.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class CategoryDispatchTask implements Runnable {

    final TabCategory category;
    final RiskUpdater owner;
    final RiskKey update;
    
    CategoryDispatchTask(RiskUpdater owner, TabCategory category, RiskKey update) {
        this.owner = owner;
        this.category = category;
        this.update = update;
    }
    
    @Override
    public void run() {
        // Bond positions bypass the handler map, so this branch needs assignBondTracker to have
        // run first because the tracker field starts null. A non-bond category with no handler is
        // skipped silently.
        if (category == TabCategory.Bond) {
            RiskUpdater.accessBondTracker(owner).deletePosition(update);
            return;
        }
        RiskTableStatements statements = RiskUpdater.accessHandlersByCategory(owner).get(category);
        if (statements == null) {
            return;
        }
        statements.deleteContractPosition(update);
    }

}
