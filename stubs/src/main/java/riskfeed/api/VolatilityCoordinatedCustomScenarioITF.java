// Stand-in for the host's risk feed API: riskfeed.api.VolatilityCoordinatedCustomScenarioITF, a custom scenario with coordinated volatility.
package riskfeed.api;

public interface VolatilityCoordinatedCustomScenarioITF extends CustomScenarioITF {
}
