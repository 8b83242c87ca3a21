/*
 * Pushes the manager's current PnL data into its PnL tab, but only while PnL is the current tab
 * category; otherwise it does nothing.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class PnLTabRefreshTask implements Runnable {

    final Portfolio manager;

    PnLTabRefreshTask(Portfolio manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        RiskNavConstants.TabCategory currentTabCategory = manager.getCurrentTabCategory();
        if (currentTabCategory != null && currentTabCategory == RiskNavConstants.TabCategory.PnL) {
            Portfolio.getPnlTab(manager).update(manager.getPnlData());
        }
    }
}
