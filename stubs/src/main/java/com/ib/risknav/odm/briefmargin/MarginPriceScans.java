// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.MarginPriceScans, the settlement price of a contract and its scans per margin scenario.
package com.ib.risknav.odm.briefmargin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ib.jolt.ref.contract.ContractID;

public class MarginPriceScans {

	private final ContractID contractId;
	private final double settlementPrice;
	private final Map<Integer, PriceScanScenario> scans = new LinkedHashMap<>();

	public MarginPriceScans(ContractID contractId, double settlementPrice) {
		this.contractId = contractId;
		this.settlementPrice = settlementPrice;
	}

	void put(Integer scenarioId, PriceScanScenario scan) {
		scans.put(scenarioId, scan);
	}

	public ContractID getContractId() {
		return contractId;
	}

	public double getSettlementPrice() {
		return settlementPrice;
	}

	/** The scans by scenario id. */
	public Map<Integer, PriceScanScenario> getPriceScanScenarios() {
		return Collections.unmodifiableMap(scans);
	}

	public PriceScanScenario getPriceScenarioById(Integer scenarioId) {
		return scans.get(scenarioId);
	}
}
