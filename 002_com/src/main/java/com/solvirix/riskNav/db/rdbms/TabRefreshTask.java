package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Updates the table of a tab from a risk data bean, if the tab has a table.
 */
class TabRefreshTask implements Runnable {
    final TabCategory tabName;
    final BasicRiskEntry bean;
    final RiskUpdater owner;

    /**
     * @param o the owning RiskUpdater instance
     * @param tabName name of tab to update
     * @param bean source risk data bean
     */
    TabRefreshTask(RiskUpdater o, TabCategory tabName, BasicRiskEntry bean) {
        owner = o;
        this.tabName = tabName;
        this.bean = bean;
    }

    @Override
    public void run() {
        // A tab with no table in pendingStore is skipped without error.
        RiskMeasureTable tablemodel = owner.riskTables.get(tabName);
        if (tablemodel != null) {
            // Locked on the bean so its prices are read while no other task that locks it is
            // running.
            synchronized (bean) {
                tablemodel.updateNullPrices(bean);
            }
        }
    }

}
