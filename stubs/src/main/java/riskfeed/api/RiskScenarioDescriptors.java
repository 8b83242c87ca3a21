// Stand-in for the host's risk feed API: riskfeed.api.RiskScenarioDescriptors, the extended attributes of a risk scenario.
package riskfeed.api;

import java.math.BigDecimal;

public class RiskScenarioDescriptors {

	public static final ExtendedAttributeDescriptor<BigDecimal> PRICE = new ExtendedAttributeDescriptor<>("PRICE", BigDecimal.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> VOLATILITY = new ExtendedAttributeDescriptor<>("VOLATILITY", BigDecimal.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> INTEREST_RATE = new ExtendedAttributeDescriptor<>("INTEREST_RATE", BigDecimal.class);
}
