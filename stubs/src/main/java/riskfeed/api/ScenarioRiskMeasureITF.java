// Stand-in for the host's risk feed API: riskfeed.api.ScenarioRiskMeasureITF, a position's risk under each scenario.
package riskfeed.api;

public interface ScenarioRiskMeasureITF {

	int[] getAllScenarioIDs();

	RiskScenarioITF getRiskScenario(int scenarioId);

	RiskMeasureITF getRiskMetrics(int scenarioId);
}
