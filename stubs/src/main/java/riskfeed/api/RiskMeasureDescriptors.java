// Stand-in for the host's risk feed API: riskfeed.api.RiskMeasureDescriptors, the extended attributes of a contract's risk measure.
package riskfeed.api;

import java.util.HashMap;
import java.util.Map;

public class RiskMeasureDescriptors {

	/** The prices of a combo a contract is a leg of, by combo key id. */
	public static class ComboPriceMap extends HashMap<String, Double> {

		private static final long serialVersionUID = 1L;

		public ComboPriceMap() {
		}

		public ComboPriceMap(Map<String, Double> prices) {
			super(prices);
		}
	}

	public static final ExtendedAttributeDescriptor<Double> BID_PRICE = d("BID_PRICE");
	public static final ExtendedAttributeDescriptor<Double> ASK_PRICE = d("ASK_PRICE");
	public static final ExtendedAttributeDescriptor<Double> MID_PRICE = d("MID_PRICE");
	public static final ExtendedAttributeDescriptor<Double> CLOSE_PRICE = d("CLOSE_PRICE");
	public static final ExtendedAttributeDescriptor<Double> DELTA = d("DELTA");
	public static final ExtendedAttributeDescriptor<Double> DELTA_TO_DIRECTUNDER = d("DELTA_TO_DIRECTUNDER");
	public static final ExtendedAttributeDescriptor<Double> GAMMA = d("GAMMA");
	public static final ExtendedAttributeDescriptor<Double> VEGA = d("VEGA");
	public static final ExtendedAttributeDescriptor<Double> THETA = d("THETA");
	public static final ExtendedAttributeDescriptor<Double> EXPOSURE = d("EXPOSURE");
	public static final ExtendedAttributeDescriptor<Double> MONETARY_MARKET_VALUE = d("MONETARY_MARKET_VALUE");
	public static final ExtendedAttributeDescriptor<Double> IMPLIED_VOLATILITY = d("IMPLIED_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> IMPLIED_VOLATILITY2 = d("IMPLIED_VOLATILITY2");
	public static final ExtendedAttributeDescriptor<Double> IMPLIED_VOLATILITY_VSIV = d("IMPLIED_VOLATILITY_VSIV");
	public static final ExtendedAttributeDescriptor<Double> CLOSE_IMPLIED_VOLATILITY = d("CLOSE_IMPLIED_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> HISTORICAL_VOLATILITY = d("HISTORICAL_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> TWS_HISTORICAL_VOLATILITY = d("TWS_HISTORICAL_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> TWS_CLOSE_HISTORICAL_VOLATILITY = d("TWS_CLOSE_HISTORICAL_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> OPTION_IMPLIED_VOLATILITY = d("OPTION_IMPLIED_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> OPTION_CLOSE_VOLATILITY = d("OPTION_CLOSE_VOLATILITY");
	public static final ExtendedAttributeDescriptor<Double> ACCRUED_INTEREST = d("ACCRUED_INTEREST");
	public static final ExtendedAttributeDescriptor<Double> CONVEXITY = d("CONVEXITY");
	public static final ExtendedAttributeDescriptor<Double> DURATION = d("DURATION");
	public static final ExtendedAttributeDescriptor<Double> DV01 = d("DV01");
	public static final ExtendedAttributeDescriptor<Double> YR10_HEDGE_RATIO = d("YR10_HEDGE_RATIO");
	public static final ExtendedAttributeDescriptor<ComboPriceMap> PARENT_COMBO_PRICE = c("PARENT_COMBO_PRICE");
	public static final ExtendedAttributeDescriptor<ComboPriceMap> PARENT_COMBO_BID_PRICE = c("PARENT_COMBO_BID_PRICE");
	public static final ExtendedAttributeDescriptor<ComboPriceMap> PARENT_COMBO_ASK_PRICE = c("PARENT_COMBO_ASK_PRICE");
	public static final ExtendedAttributeDescriptor<ComboPriceMap> PARENT_COMBO_MID_PRICE = c("PARENT_COMBO_MID_PRICE");
	public static final ExtendedAttributeDescriptor<ComboPriceMap> PARENT_COMBO_LAST_PRICE = c("PARENT_COMBO_LAST_PRICE");
	public static final ExtendedAttributeDescriptor<ComboPriceMap> PARENT_COMBO_CLOSE_PRICE = c("PARENT_COMBO_CLOSE_PRICE");

	private static ExtendedAttributeDescriptor<Double> d(String name) {
		return new ExtendedAttributeDescriptor<>(name, Double.class);
	}

	private static ExtendedAttributeDescriptor<ComboPriceMap> c(String name) {
		return new ExtendedAttributeDescriptor<>(name, ComboPriceMap.class);
	}
}
