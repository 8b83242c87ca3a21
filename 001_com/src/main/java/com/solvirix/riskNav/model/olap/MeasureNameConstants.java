/*
 * Holds shared string constants for the measures code. The package-private fields are MDX unique
 * names of measures in the [Measures] dimension, mostly flags that test for NaN and exposure
 * conversions. The public fields are localized group labels fetched through Messages.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.Messages;

class MeasureNameConstants {

	/**
	 * Full bracketed unique names, ready to splice into MDX text as written.
	 */
	static final String valueNaN = "[Measures].[Value Is NaN]";
	static final String relativeValueNaN = "[Measures].[RelativeValue Is NaN]";

	static final String exposureRawNaN = "[Measures].[Exposure RAW Is NaN]";
	static final String exposureConvShort = "[Measures].[Exposure Conv Short]";
	static final String exposureConvShortNaN = "[Measures].[Exposure Conv Short Handling NaN]";
	static final String exposureConvLong = "[Measures].[Exposure Conv Long]";
	static final String exposureConvLongNaN = "[Measures].[Exposure Conv Long Handling NaN]";
	static final String exposurePercRawNaN = "[Measures].[Exposure Perc RAW Is NaN]";

	static final String betaDollarRawNaN = "[Measures].[BetaDollar RAW Is NaN]";
	static final String betaDollarPercRawNaN = "[Measures].[BetaDollar Perc RAW Is NaN]";
	static final String betaDeltaDollarsRawNaN = "[Measures].[BetaDeltaDollars RAW Is NaN]";
	static final String betaDeltaDollarsConvRawNaN = "[Measures].[BetaDeltaDollars Conv RAW Is NaN]";

	static final String valueChangeNaN = "[Measures].[ValueChange IsNaN]";

	/**
	 * These lookups run once, when the class is first initialized, and the values are then fixed
	 * for as long as the class stays loaded.
	 */
	public static final String basic = Messages.getString("Basic");

	public static final String valueColumnsLabel = Messages.getString("ValueColumnsLabel");
	public static final String positionRiskLabel = Messages.getString("PositionRiskLabel");
	public static final String contractRiskLabel = Messages.getString("ContractRiskLabel");
	public static final String bondRisksLabel = Messages.getString("BondRisksLabel");
	public static final String plotDataColumnsLabel = Messages.getString("PlotDataColumnsLabel");
	public static final String betaRiskLabel = Messages.getString("BetaRiskLabel");

}
