package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Ordinal-to-case table for the three TabCategory constants listed; every other constant maps to
 * 0.
 */
class TabCategorySwitchMap 
{
	// package member variables
	static final int [] tabCategoryMap;
	
	/**
	 * Static Initializer
	 */
	static 
	{
		// package member variables
		tabCategoryMap = new int [TabCategory.values ().length];
		
		// assign map values for switch
			try { tabCategoryMap [TabCategory.VAR. ordinal ()] = 1;} catch (NoSuchFieldError e) { }
			try { tabCategoryMap [TabCategory.MarginSensitivity. ordinal ()] = 2;} catch (NoSuchFieldError e) { }
			try { tabCategoryMap [TabCategory.PnL. ordinal ()] = 3;} catch (NoSuchFieldError e) { }
	}
}
