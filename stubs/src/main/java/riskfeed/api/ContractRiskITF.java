// Stand-in for the host's risk feed API: riskfeed.api.ContractRiskITF, a contract with its risk measures and those of its underlyings.
package riskfeed.api;

public interface ContractRiskITF {

	ContractParameterITF getContractParameter();

	RiskMeasureITF getRiskMeasure();

	ContractRiskITF getRelatedContract();

	ContractRiskITF getGenericUltimateUnderlyingRisk();
}
