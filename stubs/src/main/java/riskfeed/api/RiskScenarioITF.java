// Stand-in for the host's risk feed API: riskfeed.api.RiskScenarioITF, one scenario of a position's scenario risk.
package riskfeed.api;

public interface RiskScenarioITF extends ExtendedAttributes {

	int getScenarioId();

	ScenarioScalar.ScenarioType getScenarioType();
}
