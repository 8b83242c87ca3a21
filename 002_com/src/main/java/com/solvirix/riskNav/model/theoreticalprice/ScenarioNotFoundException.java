package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Exception thrown when no scenario is found for a conid.
 */
public class ScenarioNotFoundException extends Exception
{
	public ScenarioNotFoundException(String scenario, ContractID contractId) {
		// A null scenario is reported as MARKET.
		super("Scenario is not found: " + (scenario != null ? scenario : "MARKET") + " for conid " + contractId);
	}
}
