// Stand-in for the host's risk feed API: riskfeed.api.ContractRiskITF, a contract with its risk measures and those of its underlyings.
package riskfeed.api;

import riskenv.ia.PriceVarianceRelation;

public interface ContractRiskITF {

	ContractParameterITF getContractParameter();

	RiskMeasureITF getRiskMeasure();

	ContractRiskITF getRelatedContract();

	ContractRiskITF getGenericUltimateUnderlyingRisk();

	/** The primary underlying of this (ultimate underlying) contract: the one its risk is measured against. */
	ContractRiskITF getPrimaryUnderlying();

	/** How the price of this contract moves with that of its primary underlying. */
	PriceVarianceRelation getPrimaryInfo();

	ScenarioRiskMeasureITF getScenarioRiskMeasure();
}
