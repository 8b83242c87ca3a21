/*
 * Runnable that passes a pooled BasicRiskEntry, with a contract id, an id and an account scope, to
 * its category's risk table through updateMtdYtd. It then hands the bean back to the pool, or does
 * nothing if the category has no table.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Update the MTD/YTD values for a contract. Release the bean back
 * to the pool.
 */
class ContractBeanUpdateTask implements Runnable {
	private final TabCategory category;
	private final BasicRiskEntry bean;
	private final ContractID contractId;
	private final String id;
	private final AccountScope source;
	private final RiskUpdater updater;

	ContractBeanUpdateTask(RiskUpdater updater, TabCategory category, BasicRiskEntry bean, ContractID contractId,
			String id, AccountScope source) {
		this.updater = updater;
		this.category = category;
		this.bean = bean;
		this.contractId = contractId;
		this.id = id;
		this.source = source;
	}

	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			// The bean is locked only for the table update; the pool hand-off happens after the
			// lock is released.
			synchronized (bean) {
				entry.updateMtdYtd(contractId, bean, id, source);
			}
			EntryBeanPools.addBean(bean);
		}
	}
}
