package com.solvirix.riskNav.db.rdbms;

/**
 * Clears the margins for a tab in the risk store, if there is one.
 */
class StringUpdateTask implements Runnable {
    final String tabName;
    final RiskUpdater owner;

    /**
     * @param o the owning RiskUpdater instance
     * @param tab name of the tab
     */
    StringUpdateTask(RiskUpdater o, String tab) {
        owner = o;
        tabName = tab;
    }

    @Override
    public void run() {
        // Read at run time; with no store the tab is left as it is and no error is raised.
        MarginSensitivityTable store = owner.getRiskStore();
        if (store == null)
            return;
        store.clearMargins(tabName);
    }

}
