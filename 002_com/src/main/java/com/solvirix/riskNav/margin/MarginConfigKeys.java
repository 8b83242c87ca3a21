/*
 * Settings names under which the margin model stores its chart preferences. Each one is read in
 * MarginModel's constructor and written back when its value changes.
 */
package com.solvirix.riskNav.margin;

interface MarginConfigKeys
{
	String TOOLTIPS_KEY = "margin.Model.tooltips";

	String HIGHLIGHT_KEY = "margin.Model.highlight";

	String CLEARED_SERIES_KEY = "margin.Model.clearedSeries";

	String RANGE_SELECTION_KEY = "margin.Model.rangeSelection";

	String CROSSHAIR_KEY = "margin.Model.crosshair";
	
	String DOMAIN_AXIS_MODE_KEY = "margin.Model.domainAxisMode";

	String TPS_SELECTION_KEY = "margin.Model.tpsSelection";

	String POSITIONS_KEY = "margin.Model.positions";

	String DIVIDER_KEY = "margin.Model.divider";

	String WEIGHTED_SCAN_KEY = "margin.Model.weightedScan";
}
