// Stand-in for the host's risk feed API: riskfeed.api.RiskPositionDescriptors, the extended attributes of a position.
package riskfeed.api;

import java.math.BigDecimal;

public class RiskPositionDescriptors {

	public static final ExtendedAttributeDescriptor<Double> AVERAGE_COST = new ExtendedAttributeDescriptor<>("AVERAGE_COST", Double.class);
	public static final ExtendedAttributeDescriptor<Double> CURRENCY_CONVERSION_RATE = new ExtendedAttributeDescriptor<>("CURRENCY_CONVERSION_RATE", Double.class);
	public static final ExtendedAttributeDescriptor<String> POSITION_STATUS = new ExtendedAttributeDescriptor<>("POSITION_STATUS", String.class);
	/** The price scans of the position's contract as the feed computes them for a scenario's portfolio (at the scenario's prices and volatilities). */
	public static final ExtendedAttributeDescriptor<riskenv.ia.TheoreticalPriceSet> THEORETICAL_PRICE_SET = new ExtendedAttributeDescriptor<>("THEORETICAL_PRICE_SET", riskenv.ia.TheoreticalPriceSet.class);
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL = d("PNL");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_REALIZED = d("PNL_REALIZED");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_REALIZED_MTD = d("PNL_REALIZED_MTD");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_REALIZED_YTD = d("PNL_REALIZED_YTD");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_REALIZED_MTD_BASE = d("PNL_REALIZED_MTD_BASE");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_REALIZED_YTD_BASE = d("PNL_REALIZED_YTD_BASE");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_MTM_MTD = d("PNL_MTM_MTD");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_MTM_YTD = d("PNL_MTM_YTD");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_MTM_MTD_BASE = d("PNL_MTM_MTD_BASE");
	public static final ExtendedAttributeDescriptor<BigDecimal> PNL_MTM_YTD_BASE = d("PNL_MTM_YTD_BASE");
	public static final ExtendedAttributeDescriptor<BigDecimal> REALIZED_CASH = d("REALIZED_CASH");
	public static final ExtendedAttributeDescriptor<BigDecimal> UNREALIZED_CASH = d("UNREALIZED_CASH");

	private static ExtendedAttributeDescriptor<BigDecimal> d(String name) {
		return new ExtendedAttributeDescriptor<>(name, BigDecimal.class);
	}
}
