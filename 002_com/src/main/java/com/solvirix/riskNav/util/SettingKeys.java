/*
 * Collects string keys for individual settings as interface constants, which are implicitly
 * public, static and final.
 */
package com.solvirix.riskNav.util;

/**
 * Settings keys.
 */
public interface  SettingKeys {

	String VOLATILITY_TAB_VISIBLE       = "volatility.product.tab.visible";
	/**
	 * Same string as RiskNavSettings.creditlineDashboardVisible, so both constants name the same
	 * entry.
	 */
	String creditlineDashboardVisible = "creditline.dashboard.visible";

	String ALLOW_VTRADE_USER_CHANGED    = "allowVirtualTradeUserChanged";
	String VIRTUAL_TRADE_MESSAGE_SHOWN  = "virtualTradeMessageShown";
	String VOLATILITY_TAB_INFO_MSG      = "VolatilityTabInfoMsg";

	/** Fraction size calculation by value */
	String FRACTION_SIZE_CALC           = "fraction.size.calculation.by.value";

	/** Disclaimer for negative futures prices */
	String DISCLAIMER_NEG_FUT_PRC      = "disclaimer.negativeFutPrice";
}
