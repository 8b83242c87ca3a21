/*
 * Queued by RiskUpdater.refreshCategory, this task flushes the pending batch of one category's
 * statement handler on the updater thread, and does nothing when no handler is registered for that
 * category.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class CategoryRefreshTask implements Runnable {

    final TabCategory category;
    final RiskUpdater owner;

    CategoryRefreshTask(RiskUpdater owner, TabCategory category) {
        this.owner = owner;
        this.category = category;
    }

    @Override
    public void run() {
        RiskTableStatements statements = RiskUpdater.accessHandlersByCategory(owner).get(category);
        if (statements == null) {
            return;
        }
        statements.flushBatch();
    }

}
