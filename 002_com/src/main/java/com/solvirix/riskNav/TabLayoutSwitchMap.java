/*
 * Maps each TabLayout ordinal to a case number: DEFAULT to 1, COMPACT to 2 and SIMPLE to 3, while
 * any other constant keeps 0.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Ordinal map used by switch statements over {@link RiskNavConstants.TabLayout}.
 */
class TabLayoutSwitchMap {
	/** Switchmap */
	static final int[] ordinalMap = new int[RiskNavConstants.TabLayout.values().length];
	static {
		// Each lookup is guarded on its own, so a missing constant leaves only its own slot at 0.
		try { ordinalMap[RiskNavConstants.TabLayout.DEFAULT.ordinal()] = 1; } catch (NoSuchFieldError ignore) { }
		try { ordinalMap[RiskNavConstants.TabLayout.COMPACT.ordinal()] = 2; } catch (NoSuchFieldError ignore) { }
		try { ordinalMap[RiskNavConstants.TabLayout.SIMPLE.ordinal()] = 3; } catch (NoSuchFieldError ignore) { }
	}
}
