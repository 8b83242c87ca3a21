/*
 * Gives each known TabCategory a fixed number from 1 to 5, indexed by enum ordinal, for the switch
 * in AlarmUtil.isAlarmEnabled; categories without an entry stay 0. Each assignment catches
 * NoSuchFieldError, so a constant absent at runtime leaves its slot 0 instead of failing class
 * initialization.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategoryOrdinals {
	static final int[] ORDINAL_MAP;

	static {
		ORDINAL_MAP = new int[TabCategory.values().length];

		try
		{
			ORDINAL_MAP[TabCategory.VAR.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			ORDINAL_MAP[TabCategory.PnL.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		try {
			ORDINAL_MAP[TabCategory.MarginSensitivity.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			ORDINAL_MAP[TabCategory.StructuredProducts.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
		try {
			ORDINAL_MAP[TabCategory.Bond.ordinal()] = 5;
		} catch (NoSuchFieldError localNoSuchFieldError5) {
		}
	}
}
