/*
 * Lists every measure a report can show as a grid column, binding each one to a group, the name of
 * its measure in the OLAP schema and a default decimal format. getBasicOlapMeasure wraps the OLAP
 * name in "[Measures].[…]" with an optional " Handling NaN" suffix, and getRiskMeasure reverses
 * that wrapping to find the constant again. Constant names carry meaning too: MeasureRegistry
 * pairs measures by the Short, Long, Perc and PerContract parts of name(), and getExportName
 * stores name() in settings. Renaming a constant therefore changes both pairing and stored
 * reports. Static sets sort the measures for the global settings, plot data, P&L and the real,
 * what-if and multi-account report kinds.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import riskenv.ia.GuiToolsIf.RiskMeasureGroupIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * The measures a report can show as columns. Each constant knows its group, the name of its
 * measure in the OLAP schema and its default number format.
 */
public enum RiskMeasure implements RiskMeasureIf
{
	/**
	 * values() returns the constants in declaration order, and getRiskMeasure and every
	 * MeasureRegistry list follow it. Because of this, getRiskMeasure returns the first constant
	 * whose OLAP name matches.
	 */
	EnablePosition(Group.BASIC, "Enabled", DecimalFormats.D0),
	Size(Group.BASIC, "Size", DecimalFormats.D0),
	Trade(Group.BASIC, "Trade", DecimalFormats.D0),
	Hedge(Group.BASIC, "Hedge", DecimalFormats.D0),
	Hedge10yr(Group.BASIC, "Hedge10yr", DecimalFormats.D0),
	Currency(Group.BASIC, "Currency", DecimalFormats.D0),
	Conversion(Group.BASIC, "Conversion", DecimalFormats.D2),
	LongName(Group.DESCRIPTIVE, "LongName", DecimalFormats.D0),
	AvgCost(Group.BASIC, "AvgCost", DecimalFormats.D0),
	/**
	 * The Value family shows the naming scheme that MeasureRegistry parses. For ValuePercShort,
	 * stripping Short leaves ValuePerc, whose display twin is Value plus Short, that is
	 * ValueShort, and findAlternate(ValueShort) returns ValueLong. ValueInBase has Short and Long
	 * parts but no Perc twin, so MeasureRegistry.isEditable is false for it.
	 */
	Value(Group.VALUE, "Value", DecimalFormats.D0),
	ValueShort(Group.VALUE, "Value Short", DecimalFormats.D0),
	ValueLong(Group.VALUE, "Value Long", DecimalFormats.D0),
	ValuePerc(Group.VALUE, "Value Perc", DecimalFormats.D2),
	ValuePercShort(Group.VALUE, "Value Perc Short", DecimalFormats.D2),
	ValuePercLong(Group.VALUE, "Value Perc Long", DecimalFormats.D2),
	ValueInBase(Group.VALUE, "ValueInBase", DecimalFormats.D0),
	ValueInBaseShort(Group.VALUE, "ValueInBaseShort", DecimalFormats.D0),
	ValueInBaseLong(Group.VALUE, "ValueInBaseLong", DecimalFormats.D0),
	GrossValue(Group.VALUE, "Value Gross", DecimalFormats.D0),
	GrossValuePerc(Group.VALUE, "Value Gross Perc", DecimalFormats.D2),
	/**
	 * MeasureRegistry.pnlMeasures picks PORTFOLIO_ANALYSIS constants whose upper-cased name starts
	 * with PNL. It therefore takes PnL and the Pnl period measures but not YearlyPnL, BidPnL or
	 * AskPnL.
	 */
	PnL(Group.PORTFOLIO_ANALYSIS, "PnL Conv", DecimalFormats.D0),
	PnLShort(Group.PORTFOLIO_ANALYSIS, "PnL Conv Short", DecimalFormats.D0),
	PnLLong(Group.PORTFOLIO_ANALYSIS, "PnL Conv Long", DecimalFormats.D0),
	PnLPerc(Group.PORTFOLIO_ANALYSIS, "PnLPerc", DecimalFormats.D2),
	PnLPercShort(Group.PORTFOLIO_ANALYSIS, "PnLPerc Short", DecimalFormats.D2),
	PnLPercLong(Group.PORTFOLIO_ANALYSIS, "PnLPerc Long", DecimalFormats.D2),
	PnLDay(Group.PORTFOLIO_ANALYSIS, "PnL Day", DecimalFormats.D0),
	PnLDayShort(Group.PORTFOLIO_ANALYSIS, "PnL Day Short", DecimalFormats.D0),
	PnLDayLong(Group.PORTFOLIO_ANALYSIS, "PnL Day Long", DecimalFormats.D0),
	PnLRealized(Group.PORTFOLIO_ANALYSIS, "PnL Realized", DecimalFormats.D0),
	PnLRealizedShort(Group.PORTFOLIO_ANALYSIS, "PnL Realized Short", DecimalFormats.D0),
	PnLRealizedLong(Group.PORTFOLIO_ANALYSIS, "PnL Realized Long", DecimalFormats.D0),
	PnLTotal(Group.PORTFOLIO_ANALYSIS, "PnL Total", DecimalFormats.D0),
	PnLTotalShort(Group.PORTFOLIO_ANALYSIS, "PnL Total Short", DecimalFormats.D0),
	PnLTotalLong(Group.PORTFOLIO_ANALYSIS, "PnL Total Long", DecimalFormats.D0),
	PnlMtd(Group.PORTFOLIO_ANALYSIS, "PnlMtd", DecimalFormats.D0),
	PnlMtdPerc(Group.PORTFOLIO_ANALYSIS, "PnlMtdPerc", DecimalFormats.D2),
	PnlYtd(Group.PORTFOLIO_ANALYSIS, "PnlYtd", DecimalFormats.D0),
	PnlYtdPerc(Group.PORTFOLIO_ANALYSIS, "PnlYtdPerc", DecimalFormats.D2),
	PnlUnrealizedMtd(Group.PORTFOLIO_ANALYSIS, "PnlUnrealizedMtd", DecimalFormats.D0),
	PnlUnrealizedMtdPerc(Group.PORTFOLIO_ANALYSIS, "PnlUnrealizedMtdPerc", DecimalFormats.D2),
	PnlUnrealizedYtd(Group.PORTFOLIO_ANALYSIS, "PnlUnrealizedYtd", DecimalFormats.D0),
	PnlUnrealizedYtdPerc(Group.PORTFOLIO_ANALYSIS, "PnlUnrealizedYtdPerc", DecimalFormats.D2),
	PnlTotalMtd(Group.PORTFOLIO_ANALYSIS, "PnlTotalMtd", DecimalFormats.D0),
	PnlTotalMtdPerc(Group.PORTFOLIO_ANALYSIS, "PnlTotalMtdPerc", DecimalFormats.D2),
	PnlTotalYtd(Group.PORTFOLIO_ANALYSIS, "PnlTotalYtd", DecimalFormats.D0),
	PnlTotalYtdPerc(Group.PORTFOLIO_ANALYSIS, "PnlTotalYtdPerc", DecimalFormats.D2),
	/**
	 * getIndividualMeasure prefixes the name with PerContract, which maps Delta, Gamma, Vega,
	 * Theta and TimeValue to their CONTRACT counterparts. Renaming either side breaks that link.
	 */
	Delta(Group.POSITION, "Delta", DecimalFormats.D2),
	DeltaDollars(Group.POSITION, "Exposure Conv", DecimalFormats.D0),
	DeltaDollarsShort(Group.POSITION, "Exposure Conv Short", DecimalFormats.D0),
	DeltaDollarsLong(Group.POSITION, "Exposure Conv Long", DecimalFormats.D0),
	DeltaDollarsPerc(Group.POSITION, "Exposure Perc", DecimalFormats.D2),
	DeltaDollarsPercShort(Group.POSITION, "Exposure Perc Short", DecimalFormats.D2),
	DeltaDollarsPercLong(Group.POSITION, "Exposure Perc Long", DecimalFormats.D2),
	FuturesDelta(Group.POSITION, "FuturesDelta", DecimalFormats.D2),
	Gamma(Group.POSITION, "Gamma", DecimalFormats.D2),
	GammaDollars(Group.POSITION, "Gamma Conv", DecimalFormats.D0),
	Vega(Group.POSITION, "Vega", DecimalFormats.D2),
	VegaAdj1(Group.POSITION, "VegaAdj1", DecimalFormats.D2),
	VegaAdj2(Group.POSITION, "VegaAdj2", DecimalFormats.D2),
	/**
	 * Theta's OLAP name is "Theta Conv", the name ProfileSlicer colors as "Colored Theta Conv". A
	 * lookup of "Theta" still finds this constant in the second, constant-name pass of
	 * getRiskMeasure.
	 */
	Theta(Group.POSITION, "Theta Conv", DecimalFormats.D2),
	TimeValue(Group.POSITION, "TimeValue", DecimalFormats.D0),
	Weight(Group.POSITION, "Weight", DecimalFormats.D2),
	/**
	 * HiddenMeasures hides every BETA constant from the measure menus while the beta risk feature
	 * flag is off, so the group chosen here controls visibility as well as grouping.
	 */
	BetaDelta(Group.BETA, "BetaDelta", DecimalFormats.D2),
	BetaDeltaDollars(Group.BETA, "BetaDeltaDollars", DecimalFormats.D0),
	BetaDeltaDollarsShort(Group.BETA, "BetaDeltaDollars Short", DecimalFormats.D0),
	BetaDeltaDollarsLong(Group.BETA, "BetaDeltaDollars Long", DecimalFormats.D0),
	BetaDeltaDollarsPerc(Group.BETA, "BetaDeltaDollars Perc", DecimalFormats.D2),
	BetaDeltaDollarsPercShort(Group.BETA, "BetaDeltaDollars Perc Short", DecimalFormats.D2),
	BetaDeltaDollarsPercLong(Group.BETA, "BetaDeltaDollars Perc Long", DecimalFormats.D2),
	BetaWeightedDelta(Group.BETA, "Beta Weighted Delta", DecimalFormats.D2),
	BetaWeightedDeltaDollars(Group.BETA, "BetaDollar", DecimalFormats.D0),
	BetaWeightedDeltaDollarsShort(Group.BETA, "BetaDollar Short", DecimalFormats.D0),
	BetaWeightedDeltaDollarsLong(Group.BETA, "BetaDollar Long", DecimalFormats.D0),
	BetaWeightedDeltaDollarsPerc(Group.BETA, "BetaDollar Perc", DecimalFormats.D2),
	BetaWeightedDeltaDollarsPercShort(Group.BETA, "BetaDollar Perc Short", DecimalFormats.D2),
	BetaWeightedDeltaDollarsPercLong(Group.BETA, "BetaDollar Perc Long", DecimalFormats.D2),
	AverageBeta(Group.BETA, "Average Beta", DecimalFormats.D2),
	/**
	 * WeightedBeta's OLAP name is "Beta", which is also the constant name and OLAP name of Beta
	 * below. getRiskMeasure tries OLAP names first and in declaration order, so "Beta" and
	 * "[Measures].[Beta]" resolve to WeightedBeta.
	 */
	WeightedBeta(Group.BETA, "Beta", DecimalFormats.D2),
	PerContractBeta(Group.BETA, "BetaPerContract", DecimalFormats.D2),
	TrackerBeta(Group.BETA, "TrackerBeta", DecimalFormats.D2),
	TrackerFactor(Group.BETA, "TrackerFactor", DecimalFormats.D2),
	Correlation(Group.BETA, "Correlation", DecimalFormats.D2),
	PerContractDelta(Group.CONTRACT, "PerContractDelta", DecimalFormats.D2),
	PerContractGamma(Group.CONTRACT, "PerContractGamma", DecimalFormats.D2),
	PerContractVega(Group.CONTRACT, "PerContractVega", DecimalFormats.D2),
	PerContractTheta(Group.CONTRACT, "PerContractTheta", DecimalFormats.D2),
	PerContractTimeValue(Group.CONTRACT, "PerContractTimeValue", DecimalFormats.D0),
	Price(Group.CONTRACT, "Price", DecimalFormats.D2),
	BidPrice(Group.CONTRACT, "BidPrice", DecimalFormats.D2),
	AskPrice(Group.CONTRACT, "AskPrice", DecimalFormats.D2),
	MidPrice(Group.CONTRACT, "MidPrice", DecimalFormats.D2),
	LastPrice(Group.CONTRACT, "LastPrice", DecimalFormats.D2),
	ClosePrice(Group.CONTRACT, "ClosePrice", DecimalFormats.D2),
	ModelPrice(Group.CONTRACT, "ModelPrice", DecimalFormats.D2),
	PriceChange(Group.CONTRACT, "PriceChange", DecimalFormats.D2),
	PriceChangePerc(Group.CONTRACT, "PriceChangePerc", DecimalFormats.D2),
	UnderlyingPrice(Group.CONTRACT, "UnderPrice", DecimalFormats.D2),
	PrimaryUnderPrice(Group.CONTRACT, "PrimaryUnderPrice", DecimalFormats.D2),
	ImpliedVolatility(Group.CONTRACT, "ImplVol", DecimalFormats.D2),
	ImpliedVolatilityChange(Group.CONTRACT, "ImpliedVolatilityChange", DecimalFormats.D2),
	ImpliedVolatilityChangePerc(Group.CONTRACT, "ImpliedVolatilityChangePerc", DecimalFormats.D2),
	HistoricalVolatility(Group.CONTRACT, "HistoricalVolatility", DecimalFormats.D2),
	HistoricalVolatilityChange(Group.CONTRACT, "HistoricalVolatilityChange", DecimalFormats.D2),
	HistoricalVolatilityChangePerc(Group.CONTRACT, "HistoricalVolatilityChangePerc", DecimalFormats.D2),
	MarkPriceIV(Group.CONTRACT, "MarkPriceIV", DecimalFormats.D2),
	RiskIV(Group.CONTRACT, "RiskIV", DecimalFormats.D2),
	MarginRate(Group.CONTRACT, "MarginRate", DecimalFormats.D2),
	DaysToLiquidate(Group.CONTRACT, "DaysToLiquidate", DecimalFormats.D0),
	AdjustedDaysToLiquidate(Group.CONTRACT, "AdjustedDaysToLiquidate", DecimalFormats.D0),
	AvgWeeklyVolumeWithoutIB(Group.CONTRACT, "AvgWeeklyVolumeWithoutIB", DecimalFormats.D0),
	/**
	 * The bond measures follow Size and Value in MeasureRegistry.getBondMeasures.
	 * getProfileMeasures leaves out this group together with every constant whose name starts with
	 * Var or MarginSens.
	 */
	AccruedInterest(Group.BOND, "AccruedInterest", DecimalFormats.D0),
	Duration(Group.BOND, "Duration", DecimalFormats.D2),
	DurationShort(Group.BOND, "DurationShort", DecimalFormats.D2),
	DurationLong(Group.BOND, "DurationLong", DecimalFormats.D2),
	Convexity(Group.BOND, "Convexity", DecimalFormats.D2),
	ConvexityShort(Group.BOND, "ConvexityShort", DecimalFormats.D2),
	ConvexityLong(Group.BOND, "ConvexityLong", DecimalFormats.D2),
	Dv01(Group.BOND, "Dv01", DecimalFormats.D0),
	TimeToMaturityInDays(Group.BOND, "TimeToMaturityInDays", DecimalFormats.D0),
	/**
	 * MeasureRegistry.getVarMeasures takes every constant whose name starts with Var, in
	 * declaration order. The upper-case VaR variants further down, such as US_ADJUSTED_VAR, do not
	 * match that prefix.
	 */
	Var(Group.PORTFOLIO_ANALYSIS, "Var", DecimalFormats.D0),
	VarPriceBase(Group.PORTFOLIO_ANALYSIS, "VarPriceBase", DecimalFormats.D0),
	VarPriceScenario(Group.PORTFOLIO_ANALYSIS, "VarPriceScenario", DecimalFormats.D0),
	VarPriceChangeAbs(Group.PORTFOLIO_ANALYSIS, "VarPriceChangeAbs", DecimalFormats.D0),
	VarPriceChangePerc(Group.PORTFOLIO_ANALYSIS, "VarPriceChangePerc", DecimalFormats.D2),
	VarExchRateBase(Group.PORTFOLIO_ANALYSIS, "VarExchRateBase", DecimalFormats.D0),
	VarExchRateScenario(Group.PORTFOLIO_ANALYSIS, "VarExchRateScenario", DecimalFormats.D0),
	VarExchRateChangeAbs(Group.PORTFOLIO_ANALYSIS, "VarExchRateChangeAbs", DecimalFormats.D0),
	VarExchRateChangePerc(Group.PORTFOLIO_ANALYSIS, "VarExchRateChangePerc", DecimalFormats.D2),
	VarValueBase(Group.PORTFOLIO_ANALYSIS, "VarValueBase", DecimalFormats.D0),
	VarValueScenario(Group.PORTFOLIO_ANALYSIS, "VarValueScenario", DecimalFormats.D0),
	VarValueChangeAbs(Group.PORTFOLIO_ANALYSIS, "VarValueChangeAbs", DecimalFormats.D0),
	VarValueChangePerc(Group.PORTFOLIO_ANALYSIS, "VarValueChangePerc", DecimalFormats.D2),
	VarValueChangeNlv(Group.PORTFOLIO_ANALYSIS, "VarValueChangeNlv", DecimalFormats.D0),
	MarginSensInitialUp(Group.PORTFOLIO_ANALYSIS, "MarginSensInitialUp", DecimalFormats.D0),
	MarginSensInitialDown(Group.PORTFOLIO_ANALYSIS, "MarginSensInitialDown", DecimalFormats.D0),
	MarginSensMaintenanceUp(Group.PORTFOLIO_ANALYSIS, "MarginSensMaintenanceUp", DecimalFormats.D0),
	MarginSensMaintenanceDown(Group.PORTFOLIO_ANALYSIS, "MarginSensMaintenanceDown", DecimalFormats.D0),
	MarginSensSizeChangeUp(Group.PORTFOLIO_ANALYSIS, "MarginSensSizeChangeUp", DecimalFormats.D0),
	MarginSensSizeChangeDown(Group.PORTFOLIO_ANALYSIS, "MarginSensSizeChangeDown", DecimalFormats.D0),
	MarginSensValueChangeBuy(Group.PORTFOLIO_ANALYSIS, "MarginSensValueChangeBuy", DecimalFormats.D0),
	MarginSensValueChangeSell(Group.PORTFOLIO_ANALYSIS, "MarginSensValueChangeSell", DecimalFormats.D0),
	/**
	 * PLOT_DATA constants are hidden while the plot data flag is off.
	 * MeasureRegistry.getPlotMeasures walks them in INCR_PLOT_DATA_MEASURE_ORDER and keeps those
	 * the report shows that are not in the selected set.
	 */
	PlotDataA(Group.PLOT_DATA, "PlotDataA", DecimalFormats.D0),
	PlotDataB(Group.PLOT_DATA, "PlotDataB", DecimalFormats.D0),
	PlotDataC(Group.PLOT_DATA, "PlotDataC", DecimalFormats.D0),
	PlotDataD(Group.PLOT_DATA, "PlotDataD", DecimalFormats.D0),
	PlotDataE(Group.PLOT_DATA, "PlotDataE", DecimalFormats.D0),
	// columns of the P&L report
	Ask(Group.PORTFOLIO_ANALYSIS, "Ask", DecimalFormats.D2),
	AskPnL(Group.PORTFOLIO_ANALYSIS, "AskPnL", DecimalFormats.D2),
	Beta(Group.PORTFOLIO_ANALYSIS, "Beta", DecimalFormats.D2),
	Bid(Group.PORTFOLIO_ANALYSIS, "Bid", DecimalFormats.D2),
	BidPnL(Group.PORTFOLIO_ANALYSIS, "BidPnL", DecimalFormats.D2),
	CVAR(Group.PORTFOLIO_ANALYSIS, "CVAR", DecimalFormats.D2),
	Chg(Group.PORTFOLIO_ANALYSIS, "Chg", DecimalFormats.D2),
	Close(Group.PORTFOLIO_ANALYSIS, "Close", DecimalFormats.D2),
	DisplayName(Group.PORTFOLIO_ANALYSIS, "DisplayName", DecimalFormats.D2),
	GMMExc(Group.PORTFOLIO_ANALYSIS, "GMMExc", DecimalFormats.D2),
	High(Group.PORTFOLIO_ANALYSIS, "High", DecimalFormats.D2),
	Last(Group.PORTFOLIO_ANALYSIS, "Last", DecimalFormats.D2),
	Low(Group.PORTFOLIO_ANALYSIS, "Low", DecimalFormats.D2),
	Mid(Group.PORTFOLIO_ANALYSIS, "Mid", DecimalFormats.D2),
	Model(Group.PORTFOLIO_ANALYSIS, "Model", DecimalFormats.D2),
	Mrg(Group.PORTFOLIO_ANALYSIS, "Mrg", DecimalFormats.D2),
	MrgChg(Group.PORTFOLIO_ANALYSIS, "MrgChg", DecimalFormats.D2),
	MrgInter(Group.PORTFOLIO_ANALYSIS, "MrgInter", DecimalFormats.D2),
	MrgIntra(Group.PORTFOLIO_ANALYSIS, "MrgIntra", DecimalFormats.D2),
	MrgTail(Group.PORTFOLIO_ANALYSIS, "MrgTail", DecimalFormats.D2),
	MrgVega(Group.PORTFOLIO_ANALYSIS, "MrgVega", DecimalFormats.D2),
	NetPV(Group.PORTFOLIO_ANALYSIS, "NetPV", DecimalFormats.D2),
	Open(Group.PORTFOLIO_ANALYSIS, "Open", DecimalFormats.D2),
	OptDelta(Group.PORTFOLIO_ANALYSIS, "OptDelta", DecimalFormats.D2),
	OptGamma(Group.PORTFOLIO_ANALYSIS, "OptGamma", DecimalFormats.D2),
	Pos(Group.PORTFOLIO_ANALYSIS, "Pos", DecimalFormats.D2),
	PredMktState(Group.PORTFOLIO_ANALYSIS, "PredMktState", DecimalFormats.D2),
	PredMktStateFix(Group.PORTFOLIO_ANALYSIS, "PredMktStateFix", DecimalFormats.D2),
	RegChg(Group.PORTFOLIO_ANALYSIS, "RegChg", DecimalFormats.D2),
	RegPnL(Group.PORTFOLIO_ANALYSIS, "RegPnL", DecimalFormats.D2),
	RegRGpnlChg(Group.PORTFOLIO_ANALYSIS, "RegRGpnlChg", DecimalFormats.D2),
	Theo(Group.PORTFOLIO_ANALYSIS, "Theo", DecimalFormats.D2),
	TheoChg(Group.PORTFOLIO_ANALYSIS, "TheoChg", DecimalFormats.D2),
	UL(Group.PORTFOLIO_ANALYSIS, "UL", DecimalFormats.D2),
	URGpnl(Group.PORTFOLIO_ANALYSIS, "URGpnl", DecimalFormats.D2),
	UT0pnl(Group.PORTFOLIO_ANALYSIS, "UT0pnl", DecimalFormats.D2),
	UTAmt(Group.PORTFOLIO_ANALYSIS, "UTAmt", DecimalFormats.D2),
	UTPnL(Group.PORTFOLIO_ANALYSIS, "UTPnL", DecimalFormats.D2),
	UTUrGpnlChg(Group.PORTFOLIO_ANALYSIS, "UTUrGpnlChg", DecimalFormats.D2),
	YearlyPnL(Group.PORTFOLIO_ANALYSIS, "YearlyPnL", DecimalFormats.D2),
	// VaR variants of the reports
	DEFAULT_ADJUSTED_VARIANCE(Group.PORTFOLIO_ANALYSIS, "DEFAULT_ADJUSTED_VARIANCE", DecimalFormats.D0),
	US_ADJUSTED_VAR(Group.PORTFOLIO_ANALYSIS, "US_ADJUSTED_VAR", DecimalFormats.D0),
	UW_ADJUSTED_VAR(Group.PORTFOLIO_ANALYSIS, "UW_ADJUSTED_VAR", DecimalFormats.D0),
	// slicer dimensions and scenario columns of the profiles
	BaseBid(Group.CONTRACT, "BaseBid", DecimalFormats.D2),
	Position(Group.BASIC, "Position", DecimalFormats.D0),
	/**
	 * The slicer dimension and scenario constants sit in OTHER, and getIsNaNDbFields returns null
	 * for that group.
	 */
	DeltaDim(Group.OTHER, "DeltaDim", DecimalFormats.D2),
	GammaDim(Group.OTHER, "GammaDim", DecimalFormats.D2),
	VegaDim(Group.OTHER, "VegaDim", DecimalFormats.D2),
	ThetaDim(Group.OTHER, "ThetaDim", DecimalFormats.D2),
	ImpliedVolatilityDim(Group.OTHER, "ImpliedVolatilityDim", DecimalFormats.D2),
	RiskScenarioPrice(Group.OTHER, "RiskScenarioPrice", DecimalFormats.D2),
	RiskScenarioImplVol(Group.OTHER, "RiskScenarioImplVol", DecimalFormats.D2),
	RiskScenarioOptPL(Group.OTHER, "RiskScenarioOptPL", DecimalFormats.D2);

	/**
	 * Group to which a risk measure belongs.
	 */
	public enum Group implements RiskMeasureGroupIf
	{
		/**
		 * compare and the enum's compareTo order groups by this declaration order. toString passes
		 * the tag to Messages.localize on each call, so the tag is a lookup key rather than
		 * display text.
		 */
		BASIC("Basic"), VALUE("Value"), PORTFOLIO_ANALYSIS("PfAnal"), POSITION("PositionRisk"), CONTRACT("ContractRisk"), BOND("Bonds"), PLOT_DATA("PlotData"), BETA("BetaRisk"), DESCRIPTIVE("Descriptive"), OTHER("Other");

		private final String tag_;

		private Group(String baseTag)
		{ tag_ = baseTag; }

		@Override
		public String toString()
		{ return Messages.localize(tag_); }


		/**
		 * Orders two groups of this type by declaration order; any other pair compares as
		 * equal.
		 */
		@Override
		public int compare(RiskMeasureGroupIf a, RiskMeasureGroupIf b)
		{
			return (a instanceof Group && b instanceof Group)
					   ? ((Group) a).compareTo((Group) b)
					   : 0;
		}

	} // end Group

	/** Which text of a measure a caller asks for: the column caption or the header pattern. */
	public enum RiskMeasureTextAccessor
	{
		CAPTION, HEADER;

		/**
		 * MeasureRegistry.getMeasureTexts calls this for every measure. Both texts are message
		 * lookups made on each call.
		 */
		public String getText(RiskMeasure measure)
		{
			return this == HEADER ? measure.getHeader() : measure.getCaption();
		}
	}

	/**
	 * getBasicOlapMeasure appends this suffix and getRiskMeasure strips it, so the two stay
	 * consistent only while they share this one constant.
	 */
	private static final String HANDLING_NAN = " Handling NaN";

	/** Measures that stand once per report and are chosen in the global settings. */
	public static final Set<RiskMeasure> GLOBALS = Collections.unmodifiableSet(EnumSet.of(EnablePosition, Trade, Hedge));

	/**
	 * MeasureRegistry exposes this set as both its dynamic caption measures and its custom
	 * measures. The set is unmodifiable, so add or remove throws UnsupportedOperationException.
	 */
	public static final Set<RiskMeasure> PLOT_DATA_MEASURES = Collections.unmodifiableSet(EnumSet.of(PlotDataA, PlotDataB, PlotDataC, PlotDataD, PlotDataE));

	/** Plot data measures in the order they are added. */
	public static final List<RiskMeasure> INCR_PLOT_DATA_MEASURE_ORDER = Collections.unmodifiableList(Arrays.asList(PlotDataA, PlotDataB, PlotDataC, PlotDataD, PlotDataE));

	/**
	 * Holds PlotDataB to PlotDataE but not PlotDataA, unlike the ordered list above.
	 * DECR_PLOT_DATA_MEASURES below is empty.
	 */
	public static final Set<RiskMeasure> INCR_PLOT_DATA_MEASURES = Collections.unmodifiableSet(EnumSet.of(PlotDataB, PlotDataC, PlotDataD, PlotDataE));

	public static final Set<RiskMeasure> DECR_PLOT_DATA_MEASURES = Collections.unmodifiableSet(EnumSet.noneOf(RiskMeasure.class));

	/**
	 * PerContractBeta is in the BETA group, not CONTRACT, so membership here does not match the
	 * CONTRACT group. It is also hidden whenever the beta flag is off.
	 */
	public static final Set<RiskMeasure> PERCONTRACT_RISK_MEASURES = Collections.unmodifiableSet(EnumSet.of(PerContractBeta, PerContractDelta, PerContractGamma, PerContractVega, PerContractTheta, PerContractTimeValue));

	/**
	 * An EnumSet iterates in declaration order, so this set and PERCENTAGE_PNL_MEASURES list their
	 * six members in matching order, with PnlMtd beside PnlMtdPerc and so on.
	 */
	public static final Set<RiskMeasure> ABSOLUTE_PNL_MEASURES = Collections.unmodifiableSet(EnumSet.of(PnlMtd, PnlYtd, PnlUnrealizedMtd, PnlUnrealizedYtd, PnlTotalMtd, PnlTotalYtd));

	public static final Set<RiskMeasure> PERCENTAGE_PNL_MEASURES = Collections.unmodifiableSet(EnumSet.of(PnlMtdPerc, PnlYtdPerc, PnlUnrealizedMtdPerc, PnlUnrealizedYtdPerc, PnlTotalMtdPerc, PnlTotalYtdPerc));

	/** Measures that only a real (not what-if) report shows. */
	public static final Set<RiskMeasure> ONLY_FOR_REAL_REPORTS = Collections.unmodifiableSet(EnumSet.of(PnLDay, PnLDayShort, PnLDayLong, PnLRealized, PnLRealizedShort, PnLRealizedLong, PnLTotal, PnLTotalShort, PnLTotalLong,
			PnlMtd, PnlMtdPerc, PnlYtd, PnlYtdPerc, PnlUnrealizedMtd, PnlUnrealizedMtdPerc, PnlUnrealizedYtd, PnlUnrealizedYtdPerc, PnlTotalMtd, PnlTotalMtdPerc, PnlTotalYtd, PnlTotalYtdPerc));

	/** Measures that only a what-if report shows. */
	public static final Set<RiskMeasure> ONLY_FOR_WHAT_IF_REPORTS = Collections.unmodifiableSet(EnumSet.of(EnablePosition));

	/** Measures that have no meaning when the report spans several accounts. */
	public static final Set<RiskMeasure> NOT_FOR_MULTIPLE_ACCOUNTS = Collections.unmodifiableSet(EnumSet.of(AvgCost, PnL, PnLShort, PnLLong, PnLPerc, PnLPercShort, PnLPercLong));

	private static RiskNavConstants[] constants = null;

	private static String controlFlag = null;

	/**
	 * Each field is set once per constant. olapName_ is the text inside the schema's brackets, not
	 * a display name.
	 */
	private final Group group_;
	private final String olapName_;
	private final DecimalFormats decimalFormat_;

	private RiskMeasure(Group group, String olapName, DecimalFormats decimalFormat)
	{
		group_ = group;
		olapName_ = olapName;
		decimalFormat_ = decimalFormat;
	}

	public static RiskNavConstants[] getConstants()
	{ return constants; }

	public static String getControlFlag()
	{ return controlFlag; }

	public static String getMarker()
	{ return controlFlag; }

	public static String controlFlag()
	{ return controlFlag; }

	@Override
	public Group getGroup()
	{ return group_; }

	/** The caption is a message key per measure, resolved on each call. */
	public String getCaption()
	{ return Messages.translate("RiskMeasure." + name() + ".Caption"); }

	/**
	 * The arguments are ignored, so the caption depends only on the constant.
	 */
	@Override
	public String getCaption(String... args)
	{ return getCaption(); }

	public String getHeader()
	{ return Messages.translate("RiskMeasure." + name() + ".Header"); }

	/** The name under which the measure is stored in settings and exports. */
	public String getExportName()
	{ return name(); }

	/** "[Measures].[name]", or its variant that shows NaN values instead of hiding them. */
	public String getBasicOlapMeasure(boolean handlingNaN)
	{ return "[Measures].[" + olapName_ + (handlingNaN ? HANDLING_NAN : "") + "]"; }

	/** "[Measures].[name Is NaN]", the hidden measure that flags the measure's missing values. */
	public String getIsNaNMeasure()
	{ return "[Measures].[" + olapName_ + " Is NaN]"; }

	/**
	 * Returns the plain name, then the NaN-handling one: for Theta, "[Measures].[Theta Conv]"
	 * followed by "[Measures].[Theta Conv Handling NaN]".
	 */
	public String[] getBasicAndHandlingNaNOlapMeasures()
	{ return new String[] { getBasicOlapMeasure(false), getBasicOlapMeasure(true) }; }

	/** The OLAP columns that make up the measure's column in the grid. */
	public String[] getColumnMeasures(boolean handlingNaN)
	{ return new String[] { getBasicOlapMeasure(handlingNaN) }; }

	/** Related OLAP measures that stand for this measure in some reports; none by default. */
	public String[] getOtherRelatedOlapMeasures()
	{ return new String[0]; }

	/** The fields of the position view whose NaN marks a missing value of this measure. */
	public String[] getIsNaNDbFields()
	{
		// POSITION, BETA and VALUE map to one field: the OLAP name with spaces turned to
		// underscores, plus _IsNaN. For example, "Exposure Conv Short" gives
		// "Exposure_Conv_Short_IsNaN". Every other group returns null rather than an empty array,
		// so callers must check for null.
		switch (group_) {
		case POSITION:
		case BETA:
		case VALUE:
			return new String[] { olapName_.replace(' ', '_') + "_IsNaN" };
		default:
			return null;
		}
	}

	public DecimalFormats getDefaultDecimalFormat()
	{ return decimalFormat_; }

	/**
	 * Every measure starts at scale S1; only the decimal format differs from constant to constant.
	 */
	public Scale getDefaultScale()
	{ return Scale.S1; }

	public boolean isAllowed()
	{ return true; }

	/**
	 * True only for EnablePosition, Trade and Hedge.
	 */
	public boolean isGlobalSelectionRequired()
	{ return GLOBALS.contains(this); }

	/**
	 * Both checks delegate to GreekAggregationMethod, and isSupported throws a
	 * NullPointerException when method is null.
	 */
	public boolean isGreekAggregationSupported()
	{ return GreekAggregationMethod.isGreekAggregationMethodSupported(this); }

	public boolean isSupported(GreekAggregationMethod method)
	{ return method.isRiskMeasureCompatible(this); }

	/**
	 * A measure stays when it is the last one of the list, so a report always keeps a column.
	 */
	public boolean canBeRemoved(Collection<? extends RiskMeasureIf> list)
	{
		// Counts the other non-null entries that are not global measures. For the list [Size,
		// Trade], Size finds none because Trade is global, so Size cannot be removed, while Trade
		// finds Size and can be. A measure absent from the list is always removable.
		int others = 0;
		for (RiskMeasureIf m : list) {
			if (m != null && m != this && !GLOBALS.contains(m)) {
				others++;
			}
		}
		return others > 0 || !list.contains(this);
	}

	/** True when one of the given measures is in the set and allowed. */
	public static boolean containsAtLeastOneAllowedMeasure(Set<RiskMeasure> measures, RiskMeasure... candidates)
	{
		// With no candidates the loop never runs and the result is false.
		for (RiskMeasure m : candidates) {
			if (measures.contains(m) && m.isAllowed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds a measure by its constant name or by the name of its OLAP measure, with or without
	 * "[Measures].[…]" and the NaN-handling suffix; null when none matches.
	 */
	public static RiskMeasure getRiskMeasure(String name)
	{
		// Example: "[Measures].[Exposure Conv Short Handling NaN]" loses the brackets, then the
		// suffix, leaving "Exposure Conv Short", which matches DeltaDollarsShort in the first
		// pass. The bracket form is unwrapped only when the string both starts with the prefix and
		// ends with "]", and only surrounding whitespace is trimmed.
		if (name == null) {
			return null;
		}
		String s = name.trim();
		if (s.startsWith("[Measures].[") && s.endsWith("]")) {
			s = s.substring("[Measures].[".length(), s.length() - 1);
		}
		if (s.endsWith(HANDLING_NAN)) {
			s = s.substring(0, s.length() - HANDLING_NAN.length());
		}
		// OLAP names are tried before constant names, so a string that is both resolves by its
		// OLAP name, and the first match in declaration order wins.
		for (RiskMeasure m : values()) {
			if (m.olapName_.equals(s)) {
				return m;
			}
		}
		for (RiskMeasure m : values()) {
			if (m.name().equals(s)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The export name is name(), so this matches valueOf without throwing, and a null or unknown
	 * name gives null.
	 */
	public static RiskMeasure getRiskMeasureByExportName(String exportName)
	{
		for (RiskMeasure m : values()) {
			if (m.getExportName().equals(exportName)) {
				return m;
			}
		}
		return null;
	}
}
