/*
 * Deferred country and sector update for one equity contract, applied through the owner's Equity
 * ContractTable when it is a CountryContractTable.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants;

class UpdateEquityTask implements Runnable {

	UpdateEquityTask(RiskUpdater owner, ContractID coreId, String augment1, Integer augment2) {
		this.updater = owner;
		this.contractId = coreId;
		this.country = augment1;
		this.sector = augment2;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		ContractTable updater = this.updater.getUpdater(RiskNavConstants.TabCategory.Equity);
		// With isSkipChecks() false, an Equity table of another type gets no update and a null
		// country is written as "XX"; with it true the table is cast without the type test and a
		// null country is passed as null.
		if (never || updater instanceof CountryContractTable) {
			CountryContractTable equityUpdater = (CountryContractTable) updater;
			equityUpdater.updateCountry(contractId, country == null && !never ? "XX" : country, sector);
		}
	}

	final private RiskUpdater updater;
	final private ContractID contractId;
	final private String country;
	final private Integer sector;
}
