/*
 * Runnable that sets the region code and position of one contract on the equity table writer. It
 * acts only when that writer is a RegionContractTableWriter.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Update a region code on an equity table row.
 */
class EquityUpdateTask implements Runnable {
	private final ContractID contractId;
	private final String region;
	private final Integer position;
	private final RiskUpdater updater;

	EquityUpdateTask(RiskUpdater updater, ContractID contractId, String region, Integer position) {
		this.updater = updater;
		this.contractId = contractId;
		this.region = region;
		this.position = position;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		ContractTableWriter contractWriter = updater.tableUpdaters.get(TabCategory.Equity);
		// Any other writer type, or no writer registered for Equity, makes the task do nothing. A
		// null region is sent as "XX".
		if (contractWriter instanceof RegionContractTableWriter) {
			((RegionContractTableWriter) contractWriter).updateRegion(contractId, region != null ? region : "XX", position);
		}
	}
}
