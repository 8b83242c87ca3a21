/*
 * Runnable that removes one contract for a tab category. With checks on, bond contracts are
 * removed only from the owner's data cache. Other categories delete the orphan from that
 * category's contract table, and structured products are also removed from the extra updater.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class RemoveContractTask implements Runnable
{
	final RiskUpdater owner;
	final TabCategory tabCategory;
	final ContractID contractId;

	RemoveContractTask(RiskUpdater o, TabCategory tc, ContractID id)
	{
		owner = o;
		tabCategory = tc;
		contractId = id;
	}

	public void run()
	{
		boolean skipCheck = RiskDatabase.isSkipChecks();
		if (!skipCheck && tabCategory == TabCategory.Bond)
		{
			RiskUpdater.getDataCache(owner).removeContract(contractId);
			return;
		}
		ContractTable table = RiskUpdater.getTableFor(owner, tabCategory);
		if (!skipCheck && table == null) return;
		table.deleteOrphan(contractId);
		if (!skipCheck && tabCategory != TabCategory.StructuredProducts) return;
		RiskUpdater.getExtraUpdaterOf(owner).removeContract(contractId);
	}
}
