// Stand-in for the host's risk feed API: riskfeed.api.RiskPortfolioDescriptors, the extended attributes of a portfolio.
package riskfeed.api;

import java.util.HashMap;
import java.util.Map;

public class RiskPortfolioDescriptors {

	/** Exposure fees of one account by column key. */
	public static class ExposureFeeMap extends HashMap<String, Double> {

		private static final long serialVersionUID = 1L;

		public ExposureFeeMap() {
		}

		public ExposureFeeMap(Map<String, Double> fees) {
			super(fees);
		}
	}

	public static final ExtendedAttributeDescriptor<ValueWithCurrencyITF> NET_LIQUDITATION_VALUE_WITH_CURRENCY = d("NET_LIQUDITATION_VALUE_WITH_CURRENCY");
	public static final ExtendedAttributeDescriptor<ValueWithCurrencyITF> NET_LIQUDITATION_VALUE_WITH_AWAY = d("NET_LIQUDITATION_VALUE_WITH_AWAY");
	public static final ExtendedAttributeDescriptor<ValueWithCurrencyITF> INITIAL_MARGIN = d("INITIAL_MARGIN");
	public static final ExtendedAttributeDescriptor<ValueWithCurrencyITF> MAINTENANCE_MARGIN = d("MAINTENANCE_MARGIN");

	private static ExtendedAttributeDescriptor<ValueWithCurrencyITF> d(String name) {
		return new ExtendedAttributeDescriptor<>(name, ValueWithCurrencyITF.class);
	}
}
