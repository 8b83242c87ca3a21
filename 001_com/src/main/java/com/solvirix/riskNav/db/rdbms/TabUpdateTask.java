/*
 * Runnable that pushes a selection change for one contract and key to the owner. With checking on,
 * bond contracts go to the bond tracker with the key and enabled flag. Other categories go to that
 * category's handler, which also receives the text, and a missing handler ends the task.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabUpdateTask implements Runnable
{
	final RiskUpdater owner;
	final TabCategory tabCategory;
	final ContractID contractId;
	final String key;
	final boolean enabled;
	final String text;

	TabUpdateTask(RiskUpdater o, TabCategory tc, ContractID id, String k, boolean e, String t)
	{
		owner = o;
		tabCategory = tc;
		contractId = id;
		key = k;
		enabled = e;
		text = t;
	}

	public void run()
	{
		if (RiskDatabase.isChecking() && tabCategory == TabCategory.Bond)
		{
			RiskUpdater.getBondTracker(owner).update(contractId, key, enabled);
			return;
		}
		RiskTableStatements rts = RiskUpdater.getHandlers(owner).get(tabCategory);
		if (RiskDatabase.isChecking() && rts == null)
		{
			return;
		}
		rts.updateSelected(text, contractId, key, enabled);
	}
}
