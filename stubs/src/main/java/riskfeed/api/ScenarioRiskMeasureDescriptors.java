// Stand-in for the host's risk feed API: riskfeed.api.ScenarioRiskMeasureDescriptors, the extended attributes of a scenario's risk metrics.
package riskfeed.api;

public class ScenarioRiskMeasureDescriptors {

	public static final ExtendedAttributeDescriptor<Double> PRICE = new ExtendedAttributeDescriptor<>("PRICE", Double.class);
}
