// Stand-in for the host's risk feed API: riskfeed.api.RiskMeasureITF, the risk measure of a contract or a position.
package riskfeed.api;

public interface RiskMeasureITF extends ExtendedAttributes {

	RiskMeasureValue getValue();
}
