package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Calls saveCategory on the given table for a contract.
 */
class ContractNotifyTask implements Runnable {
    /**
     * The task holds the table directly and does not look it up when run.
     */
    final ProductCategoryTable target;
    final ContractID contractId;
    final String ibSymbol;

    /**
     * @param table the category table to update
     * @param cid the contract ID
     * @param ibSymbol the IB symbol for the contract
     */
    ContractNotifyTask(ProductCategoryTable table, ContractID cid, String ibSymbol) {
        target = table;
        contractId = cid;
        this.ibSymbol = ibSymbol;
    }

    @Override
    public void run() {
        // Runs the save on whichever thread runs the task; a null table here throws
        // NullPointerException.
        target.saveCategory(contractId, ibSymbol);
    }

}
