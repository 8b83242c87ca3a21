/*
 * Builds two static lookup tables that turn an enum constant's ordinal into a fixed 1-based
 * number, one for tab categories and one for table names, filled once at class initialization.
 * Callers index an array with ordinal(); any slot never assigned keeps Java's default 0.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

class EnumIndexMaps {
	/**
	 * Sized to the enum's constant count so every ordinal is a valid index; numbers follow these
	 * assignments, not ordinal order.
	 */
	static final int[] categoryIndexMap = new int[RiskNavConstants.TabCategory.values().length];
	static {
		// Each assignment has its own try, so a constant missing from the enum at run time
		// (NoSuchFieldError) leaves only that slot at 0 and the rest are still set.
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.Equity.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.Bond.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.Commodity.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.Forex.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.MoneyMarket.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.VolatilityProducts.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.MarginNotes.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.StructuredProducts.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.MarginSensitivity.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.VAR.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.PnL.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			categoryIndexMap[RiskNavConstants.TabCategory.ExposureFee.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
	}
	/**
	 * Numbered separately from categoryIndexMap: Bond is 7 here but 2 there, so the two arrays'
	 * numbers must not be mixed.
	 */
	static final int[] tableIndexMap = new int[TableNames.values().length];
	static {
		try {
			tableIndexMap[TableNames.Equity.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			tableIndexMap[TableNames.Commodity.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			tableIndexMap[TableNames.Forex.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			tableIndexMap[TableNames.MoneyMarket.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			tableIndexMap[TableNames.StructuredProducts.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			tableIndexMap[TableNames.VolatilityProducts.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			tableIndexMap[TableNames.Bond.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
	}
}
