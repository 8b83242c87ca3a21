/*
 * Maps each Contract.AssetType ordinal to a fixed case number so switches can branch on stable
 * numbers. STK maps to 1, IND to 2, FUND to 3, COMMODITY to 4 and CASH to 5, and any other
 * constant keeps 0.
 */
package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.Contract;

/**
 * Ordinal map used by switch statements over {@link Contract.AssetType}.
 */
class AssetTypeSwitchMap {
	/** Switchmap */
	static final int[] ordinalMap = new int[Contract.AssetType.values().length];
	static {
		// A constant absent from the loaded enum raises NoSuchFieldError. Catching it leaves that
		// slot at 0 instead of failing class initialization.
		try {
			ordinalMap[Contract.AssetType.STK.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {
		}
		try {
			ordinalMap[Contract.AssetType.IND.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {
		}
		try {
			ordinalMap[Contract.AssetType.FUND.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {
		}
		try {
			ordinalMap[Contract.AssetType.COMMODITY.ordinal()] = 4;
		} catch (NoSuchFieldError ignore) {
		}
		try {
			ordinalMap[Contract.AssetType.CASH.ordinal()] = 5;
		} catch (NoSuchFieldError ignore) {
		}
	}
}
