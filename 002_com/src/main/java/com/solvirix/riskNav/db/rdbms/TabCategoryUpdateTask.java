package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Passes a selection change for a contract to the bond store for the bond tab,
 * otherwise to the table of the tab.
 */
class TabCategoryUpdateTask implements Runnable {
    final TabCategory tabName;
    final ContractID contractId;
    final String label;
    final boolean isRemove;
    final RiskUpdater owner;
    final String category;

    /**
     * @param o the owning RiskUpdater instance
     */
    TabCategoryUpdateTask(RiskUpdater o, TabCategory tabName, ContractID contractId, String label, boolean isRemove, String category) {
        owner = o;
        this.tabName = tabName;
        this.contractId = contractId;
        this.label = label;
        this.isRemove = isRemove;
        this.category = category;
    }

    @Override
    public void run() {
        // The bond tab goes to bondStore and never consults pendingStore; category is not used on
        // this path.
        if (tabName == TabCategory.Bond) {
            owner.generalUpdater.updateSelected(contractId, label, isRemove);
            return;
        }
        // Other tabs are skipped without error when they have no table in pendingStore.
        RiskMeasureTable table = owner.riskTables.get(tabName);
        if (table != null)
            table.updateSelected(category, contractId, label, isRemove);
    }

}
