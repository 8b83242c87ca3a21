/*
 * Lookup table from a TabCategory ordinal to a fixed number, 1 through 8 for the eight categories
 * assigned below. Any category not listed, such as Equity, keeps 0.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.RiskNavConstants;

class TabCategoryOrdinals {

	/**
	 * Sized from values(), so every category has a slot; for example, ordinalMap[Forex.ordinal()]
	 * is 2.
	 */
	static final int[] ordinalMap = new int[RiskNavConstants.TabCategory.values().length];

	static {
		// Each assignment has its own try: if a constant is missing from the enum at run time,
		// NoSuchFieldError leaves that slot 0 while the other slots are still set.
		try {
			ordinalMap[RiskNavConstants.TabCategory.Bond.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.Forex.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.Commodity.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.MoneyMarket.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.StructuredProducts.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.VolatilityProducts.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.PnL.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			ordinalMap[RiskNavConstants.TabCategory.MarginSensitivity.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) {
		}

	}
}
