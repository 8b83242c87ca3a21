/*
 * Queued by runOrPostReleaseEntry, this writes the entry's price batch to its category's risk
 * table on the update thread, then pools the entry.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

final class ReleaseEntryTask implements Runnable {
	
	final RiskUpdater owner;
	final RiskNavConstants.TabCategory category;
	final ContractEntry entry;

	ReleaseEntryTask(RiskUpdater rdbmsCacheUpdateThread, RiskNavConstants.TabCategory category2, ContractEntry entry2) {
		owner = rdbmsCacheUpdateThread;
		category = category2;
		entry = entry2;
	}

	@Override
	public void run() {
		RiskMeasureTable tab = owner.riskTables.get(category);
		// Bond never gets a risk table, so Bond entries are neither written nor pooled.
		if ( tab != null) {
			synchronized(entry) {
				tab.addPriceBatch(entry);
			}
			EntryBeanPools.addBean(entry);
		}
	}

}
