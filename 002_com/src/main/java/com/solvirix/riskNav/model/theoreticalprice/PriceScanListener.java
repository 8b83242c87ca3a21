package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Map;

import psagg.WorstCaseVar;

/**
 * Listener interface for price scan updates of contracts
 **/
public interface PriceScanListener
{
	/*
	 * Null pattern
	 */
	public static final PriceScanListener NO_OP = new NoOpPriceScanListener();

	/**
	 * Activate/deactivate this listener
	 * @param active
	 */
	public void setActive(boolean active);

	/**
	 * Returns true if this listener is active
	 * @return boolean
	 */
	public boolean isActive();

	/**
	 * Returns true if the given value is out of range for the contract
	 * @param fxRate
	 * @param conid
	 * @return boolean
	 */
	public boolean isOutOfRange(ContractID conid, double fxRate);

	/**
	 * Resets the listener
	 */
	public void reset();

	/**
	 * Invoked on a worst case update
	 * @param unit
	 * @param filter
	 * @param scenario
	 * @param confidence
	 * @param wcAtCvar
	 * @param wcsAtVarConf
	 */
	public void onWorstCaseUpdate(BaseAggregationModel unit, ScanFilter filter, ContractID scenario,
			RiskNavConstants.Confidence confidence, WorstCaseVar wcAtCvar, Map<String, WorstCaseVar> wcsAtVarConf);

	/**
	 * Invoked on a portfolio update
	 * @param unit
	 * @param filter
	 */
	public void onPortfolioUpdate(BaseAggregationModel unit, ScanFilter filter);

	/**
	 * Invoked on a contract update
	 * @param fxunit
	 * @param fxContract
	 */
	public void onContractUpdate(BaseAggregationModel fxunit, ContractID fxContract);

	/**
	 * Returns the scenario value for the provided position type, reference expiry, volatility scenario and contract.
	 * @param positionType the position type
	 * @param referenceExpiry matching expiry
	 * @param volatilityScenario the volatility scenario
	 * @param contractId matching contract
	 * @param contractSymbol contract symbol
	 * @return the value or null in case it is not available
	 */
	public Double getScenarioValue(String positionType, String referenceExpiry, String volatilityScenario, ContractID contractId, String contractSymbol);
}
