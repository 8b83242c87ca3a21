package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Deletes by contract in the bond store for the bond tab, otherwise in the table of the tab.
 */
class BondTabUpdateTask implements Runnable {
    final TabCategory tabName;
    final ComboPositionKey bond;
    final RiskUpdater owner;

    /**
     * @param o the owning RiskUpdater instance
     */
    BondTabUpdateTask(RiskUpdater o, TabCategory tab, ComboPositionKey bond) {
        owner = o;
        tabName = tab;
        this.bond = bond;
    }

    @Override
    public void run() {
        // The bond tab is handled by bondStore only, even if pendingStore also holds a table for
        // it.
        if (tabName == TabCategory.Bond) {
            owner.generalUpdater.deletePosition(bond);
            return;
        }
        // A tab with no table is left unchanged.
        RiskMeasureTable table = owner.riskTables.get(tabName);
        if (table != null)
            table.deleteByContract(bond);
    }
}
