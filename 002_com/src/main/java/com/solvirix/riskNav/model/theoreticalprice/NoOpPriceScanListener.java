/*
 * Null-object listener that does nothing: it reports itself inactive, flags no value as out of
 * range, ignores every update and reset, and has no scenario values.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Map;

import psagg.WorstCaseVar;

/**
 * NULL implementation
 */
final class NoOpPriceScanListener implements PriceScanListener {

	/**
	 * Activation requests are ignored, so isActive still returns false afterwards.
	 */
	@Override
	public void setActive(boolean active) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isOutOfRange(ContractID conid, double fxRate) {
		// Nothing is out of range, whatever the contract or rate.
		return false;
	}

	@Override
	public void onWorstCaseUpdate(BaseAggregationModel unit, ScanFilter filter, ContractID scenario,
			RiskNavConstants.Confidence confidence, WorstCaseVar wcAtCvar, Map<String, WorstCaseVar> wcsAtVarConf) {
	}

	@Override
	public void onPortfolioUpdate(BaseAggregationModel unit, ScanFilter filter) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void onContractUpdate(BaseAggregationModel fxunit, ContractID fxContract) {
	}

	@Override
	public Double getScenarioValue(String positionType, String referenceExpiry, String volatilityScenario, ContractID contractId, String contractSymbol) {
		// Null means no scenario value is available, as the interface allows.
		return null;
	}

}
