/*
 * Removes one contract's data when run. Bond contracts go to the owner's risk store. Other
 * categories go to that category's contract writer, and structured products are also removed from
 * the extra updater.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants;

/** Removes a contract from the stores for its category. */
class BondRemovalTask implements Runnable {
    final ContractID contractId;
    final RiskNavConstants.TabCategory category;
    final RiskUpdater owner;

    BondRemovalTask(RiskUpdater t, RiskNavConstants.TabCategory c, ContractID i) {
        owner = t;
        category = c;
        contractId = i;
    }

    @Override
    public void run() {
		// Bonds return here, so the table writers are never touched for them.
		if (category == RiskNavConstants.TabCategory.Bond) {
			owner.riskStore().removeContract(contractId);
			return;
		}
        ContractTableWriter wtr = owner.tableUpdaters.get(category);
        // A category with no registered writer is skipped silently, and so is the extra-updater
        // step for structured products.
        if (wtr == null) {
            return;
        }
		wtr.deleteContract(contractId);
        if (category == RiskNavConstants.TabCategory.StructuredProducts) {
            owner.extraUpdater.deleteContract(contractId);
        }
    }
}
