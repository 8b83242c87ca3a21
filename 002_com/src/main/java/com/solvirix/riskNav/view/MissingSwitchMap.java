/*
 * Maps each ResolvModel.MISSING constant's ordinal to a fixed case number from 1 to 5 so code can
 * switch on that enum. Any constant not assigned here keeps 0.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.ResolvModel;

class MissingSwitchMap 
{	
	// package member variables
	static final int [] ordinalMap;
	/**
	 * Static Initializer
	 */
	static 
	{
		// package member variables
		ordinalMap = new int [ResolvModel.MISSING.values().length];
		
		// assign map values for switch
		try { ordinalMap [ResolvModel.MISSING.BOTH.   ordinal()] = 1;} catch (NoSuchFieldError e) {}
		
       // Each assignment has its own try, so a NoSuchFieldError for one constant leaves the others
       // set.
       try { ordinalMap [ResolvModel.MISSING.PLOT_CLS. ordinal()] = 2;}  catch (NoSuchFieldError e) {}
       try { ordinalMap [ResolvModel.MISSING.PLOT_BOTH.ordinal()] = 3;}  catch (NoSuchFieldError e) {}
       try { ordinalMap [ResolvModel.MISSING.PLOT_DYN. ordinal()] = 4;}  catch (NoSuchFieldError e) {}
       try { ordinalMap [ResolvModel.MISSING.REPORT.   ordinal()] = 5;}  catch (NoSuchFieldError e) {}
	}
}
