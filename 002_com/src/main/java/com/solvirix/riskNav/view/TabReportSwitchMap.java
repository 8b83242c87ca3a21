/*
 * Holds two ordinal-to-case lookups for switches. tabCategoryMap gives each listed TabCategory a
 * number from 1 to 11, and reportIdMap gives PF_STATS, VAR_REPORT and PNL the numbers 1 to 3. Each
 * array is sized by its enum's value count, so every ordinal is a valid index, and any constant
 * left unassigned reads as 0.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabReportSwitchMap 
{
	// package member variables
	static final int [] tabCategoryMap;
	/**
	 * Filled after tabCategoryMap in the same static block, so both are ready once the class has
	 * loaded.
	 */
	static final int [] reportIdMap;
	
	/**
	 * Static Initializer
	 */
	static 
	{
		// package member variables
		tabCategoryMap = new int [TabCategory.values ().length];
		
		// assign map values for switches
		try {tabCategoryMap [TabCategory.Equity.ordinal()] = 1;} catch (NoSuchFieldError e) { }
		// Each entry catches NoSuchFieldError on its own, so a missing constant skips only its own
		// slot.
		try {tabCategoryMap [TabCategory.Commodity.ordinal()] = 2;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.VolatilityProducts.ordinal()] = 3;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.Bond.ordinal()] = 4;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.Forex.ordinal()] = 5;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.MoneyMarket.ordinal()] = 6;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.PnL.ordinal()] = 7;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.StructuredProducts.ordinal()] = 8;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.VAR.ordinal()] = 9;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.MarginSensitivity.ordinal()] = 10;} catch (NoSuchFieldError e) { }
		try {tabCategoryMap [TabCategory.MarginNotes.ordinal()] = 11;} catch (NoSuchFieldError e) { }
		reportIdMap = new int [ReportId.values ().length];
		try {reportIdMap [ReportId.PF_STATS.ordinal()] = 1;} catch (NoSuchFieldError e) { }
		try {reportIdMap [ReportId.VAR_REPORT.ordinal()] = 2;} catch (NoSuchFieldError e) { }
		try {reportIdMap [ReportId.PNL.ordinal()] = 3;} catch (NoSuchFieldError e) { }
	}
}
