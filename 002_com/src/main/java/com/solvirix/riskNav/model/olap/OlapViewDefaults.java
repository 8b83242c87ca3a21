/*
 * Holds the fixed defaults for OLAP risk views: which reports each tab category offers, which risk
 * measures each category can show, and which measures a view starts with when it is created or
 * loaded. A static initializer builds one list and two maps once, at class load, and wraps each as
 * unmodifiable. The margin-rate feature flag is read a single time during that build. getReports
 * and getMeasures look a category up and fall back to an empty list. getDefaultMeasures asks
 * defaultMeasuresFor for a set chosen by tab, report and trader personality, then adds the global
 * measures and optionally strips custom ones.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Lists;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and all data is fixed after class initialization, so the class holds no
 * per-instance state and no setter changes the tables.
 */
public class OlapViewDefaults {
	
	/** olap list of reports by tab category */
	private static final Map<TabCategory, List<ReportId>> reportsByCategory;
	/**
	 * Holds the measures each category can show, keyed the same way as reportsByCategory. Several
	 * categories share one list instance: Forex, Commodity and MoneyMarket get the same list, and
	 * MarginSensitivity gets globalMeasures itself.
	 */
	private static final Map<TabCategory, List<RiskMeasure>> measuresByCategory;
	
	/**
	 * Lists the value, currency and margin sensitivity columns. It is built first in the static
	 * block because the MarginSensitivity entry of measuresByCategory and one branch of
	 * defaultMeasuresFor both read it. It holds 14 entries, or 13 when the margin rate flag is
	 * off.
	 */
	private static final List<RiskMeasure> globalMeasures;
	
	static {
		// The entries are copied into an ArrayList so that MarginRate can be removed below. The
		// fixed-size list from Arrays.asList would throw UnsupportedOperationException on remove.
		List<RiskMeasure> gm = new ArrayList<>(Arrays.asList(
				RiskMeasure.Currency, RiskMeasure.Conversion, RiskMeasure.Size, RiskMeasure.Value
				, RiskMeasure.ValueInBase
				, RiskMeasure.MarginRate
				, RiskMeasure.MarginSensSizeChangeUp, RiskMeasure.MarginSensValueChangeBuy
				, RiskMeasure.MarginSensMaintenanceUp, RiskMeasure.MarginSensInitialUp
				, RiskMeasure.MarginSensSizeChangeDown, RiskMeasure.MarginSensValueChangeSell
				, RiskMeasure.MarginSensMaintenanceDown, RiskMeasure.MarginSensInitialDown));
		// The flag is read only here, during class load. Toggling it later changes neither
		// globalMeasures nor the MarginSensitivity measure list built from it.
		if (!FeatureFlags.isMarginRateEnabled()) {
			gm.remove(RiskMeasure.MarginRate);
		}
		// Wrapping happens after the optional removal, because the unmodifiable view rejects any
		// later remove.
		globalMeasures = Collections.unmodifiableList(gm);
		
		// initialize the map of tab -> reports for the tab.
		Map<TabCategory, List<ReportId>> rs = new EnumMap<>(TabCategory.class);
		// Equity is the only category that lists RISK_MATRIX, MEASURE_UNDERLYING_MATURITY and
		// VAR_REPORT. The first two are the reports that defaultMeasuresFor handles before its
		// index switch.
		rs.put(TabCategory.Equity, Lists.asList(
			ReportId.PORTFOLIO,
			ReportId.RISK_BY_POSITION,
			ReportId.RISK_BY_UNDERLYING,
			ReportId.RISK_BY_INDUSTRY,
			ReportId.RISK_BY_COUNTRY,
			ReportId.PLOT_DATA_BY_UNDERLYING,
			ReportId.MEASURE_UNDERLYING_MATURITY,
			ReportId.RISK_MATRIX,
			ReportId.PF_STATS,
			ReportId.VAR_REPORT,
			ReportId.PNL
		));
		// Bond is the only category without PORTFOLIO, and the only one listing RISK_BY_ISSUER and
		// RISK_BY_STATE.
		rs.put(TabCategory.Bond, Lists.asList(
			ReportId.RISK_BY_POSITION,
			ReportId.RISK_BY_ISSUER,
			ReportId.RISK_BY_INDUSTRY,
			ReportId.RISK_BY_STATE,
			ReportId.RISK_BY_COUNTRY
		));
		// A single list object is reused for three categories, so the order here is the order
		// getReports returns for each of them.
		List<ReportId> futuresReports = Lists.asList(
				ReportId.PORTFOLIO,
				ReportId.RISK_BY_POSITION,
				ReportId.RISK_BY_UNDERLYING,
				ReportId.PLOT_DATA_BY_UNDERLYING,
				ReportId.PF_STATS,
				ReportId.PNL
		);
		// same reports for other categories
		rs.put(TabCategory.Forex, futuresReports);
		// Commodity gets the very same list instance as Forex, not a copy.
		rs.put(TabCategory.Commodity, futuresReports);
		rs.put(TabCategory.MoneyMarket, futuresReports);
		rs.put(TabCategory.StructuredProducts, Lists.asList(
			ReportId.PORTFOLIO,
			ReportId.RISK_BY_POSITION,
			ReportId.RISK_BY_UNDERLYING,
			ReportId.RISK_BY_INDUSTRY,
			ReportId.PF_STATS
		));
		rs.put(TabCategory.VolatilityProducts, Lists.asList(
			ReportId.PORTFOLIO,
			ReportId.RISK_BY_POSITION,
			ReportId.RISK_BY_UNDERLYING,
			ReportId.PLOT_DATA_BY_UNDERLYING,
			ReportId.PF_STATS
		));
		// Each of the remaining four categories offers exactly one report, held in a
		// singletonList.
		rs.put(TabCategory.PnL, Collections.singletonList(ReportId.PNL_SUMMARY));
		rs.put(TabCategory.VAR, Collections.singletonList(ReportId.ODM_VAR_SUMMARY));
		rs.put(TabCategory.MarginSensitivity, Collections.singletonList(ReportId.MARGIN_SENSITIVITY));
		rs.put(TabCategory.MarginNotes, Collections.singletonList(ReportId.MARGIN_SCENARIOS));
		
		// Categories that are never put, and a null key, make EnumMap.get return null. getReports
		// turns that null into an empty list.
		reportsByCategory = Collections.unmodifiableMap(rs);
		
		// This map is built the same way as the report map: one list per category, with shared
		// instances where categories match, then wrapped at the end.
		Map<TabCategory, List<RiskMeasure>> ms = new EnumMap<>(TabCategory.class);
		// Unlike the futures-style list fs, Equity's list carries DaysToLiquidate,
		// AdjustedDaysToLiquidate, AvgWeeklyVolumeWithoutIB and Var. It lacks PrimaryUnderPrice
		// and TrackerBeta.
		ms.put(TabCategory.Equity, Lists.asList(
			RiskMeasure.LongName,
			RiskMeasure.EnablePosition,
			RiskMeasure.Size,
			RiskMeasure.Price,
			RiskMeasure.ClosePrice,
			RiskMeasure.LastPrice,
			RiskMeasure.MidPrice,
			RiskMeasure.BidPrice,
			RiskMeasure.AskPrice,
			RiskMeasure.ModelPrice,
			RiskMeasure.PriceChange,
			RiskMeasure.PriceChangePerc,
			RiskMeasure.UnderlyingPrice,
			RiskMeasure.DaysToLiquidate,
			RiskMeasure.AdjustedDaysToLiquidate,
			RiskMeasure.AvgWeeklyVolumeWithoutIB,
			RiskMeasure.AvgCost,
			RiskMeasure.GrossValue,
			RiskMeasure.Value,
			RiskMeasure.ValueInBase,
			RiskMeasure.ValueLong,
			RiskMeasure.ValueShort,
			RiskMeasure.ValueInBaseShort,
			RiskMeasure.ValueInBaseLong,
			RiskMeasure.GrossValuePerc,
			RiskMeasure.ValuePerc,
			RiskMeasure.ValuePercLong,
			RiskMeasure.ValuePercShort,
			RiskMeasure.PerContractTimeValue,
			RiskMeasure.TimeValue,
			RiskMeasure.TimeToMaturityInDays,
			RiskMeasure.Conversion,
			RiskMeasure.PnL,
			RiskMeasure.PnLLong,
			RiskMeasure.PnLShort,
			RiskMeasure.PnLPerc,
			RiskMeasure.PnLPercLong,
			RiskMeasure.PnLPercShort,
			RiskMeasure.PnLRealized,
			RiskMeasure.PnLRealizedLong,
			RiskMeasure.PnLRealizedShort,
			RiskMeasure.PnLTotal,
			RiskMeasure.PnLTotalLong,
			RiskMeasure.PnLTotalShort,
			RiskMeasure.PnLDay,
			RiskMeasure.PnLDayLong,
			RiskMeasure.PnLDayShort,
			RiskMeasure.Currency,
			RiskMeasure.DeltaDollars,
			RiskMeasure.DeltaDollarsLong,
			RiskMeasure.DeltaDollarsShort,
			RiskMeasure.DeltaDollarsPerc,
			RiskMeasure.DeltaDollarsPercLong,
			RiskMeasure.DeltaDollarsPercShort,
			RiskMeasure.Var,
			RiskMeasure.Weight,
			RiskMeasure.PerContractBeta,
			RiskMeasure.Correlation,
			RiskMeasure.PerContractDelta,
			RiskMeasure.WeightedBeta,
			RiskMeasure.AverageBeta,
			RiskMeasure.BetaWeightedDelta,
			RiskMeasure.BetaDelta,
			RiskMeasure.BetaWeightedDeltaDollars,
			RiskMeasure.BetaWeightedDeltaDollarsLong,
			RiskMeasure.BetaWeightedDeltaDollarsShort,
			RiskMeasure.BetaWeightedDeltaDollarsPerc,
			RiskMeasure.BetaWeightedDeltaDollarsPercLong,
			RiskMeasure.BetaWeightedDeltaDollarsPercShort,
			RiskMeasure.BetaDeltaDollars,
			RiskMeasure.BetaDeltaDollarsLong,
			RiskMeasure.BetaDeltaDollarsShort,
			RiskMeasure.BetaDeltaDollarsPerc,
			RiskMeasure.BetaDeltaDollarsPercLong,
			RiskMeasure.BetaDeltaDollarsPercShort,
			RiskMeasure.Delta,
			RiskMeasure.FuturesDelta,
			RiskMeasure.PerContractGamma,
			RiskMeasure.Gamma,
			RiskMeasure.GammaDollars,
			RiskMeasure.PerContractVega,
			RiskMeasure.Vega,
			RiskMeasure.VegaAdj1,
			RiskMeasure.VegaAdj2,
			RiskMeasure.PerContractTheta,
			RiskMeasure.Theta,
			RiskMeasure.ImpliedVolatility,
			RiskMeasure.ImpliedVolatilityChange,
			RiskMeasure.ImpliedVolatilityChangePerc,
			RiskMeasure.MarkPriceIV,
			RiskMeasure.RiskIV,
			RiskMeasure.HistoricalVolatility,
			RiskMeasure.HistoricalVolatilityChange,
			RiskMeasure.HistoricalVolatilityChangePerc,
			RiskMeasure.PlotDataA,
			RiskMeasure.PlotDataB,
			RiskMeasure.PlotDataC,
			RiskMeasure.PlotDataD,
			RiskMeasure.PlotDataE,
			RiskMeasure.Hedge,
			RiskMeasure.TrackerFactor,
			RiskMeasure.Trade
		));

		// fs is stored as is for VolatilityProducts and is also the source that fs2 copies. An
		// entry added or removed here therefore reaches four categories, unless it is
		// PrimaryUnderPrice or TrackerBeta.
		List<RiskMeasure> fs = Lists.asList(
			RiskMeasure.LongName,
			RiskMeasure.EnablePosition,
			RiskMeasure.Size,
			RiskMeasure.Price,
			RiskMeasure.ClosePrice,
			RiskMeasure.LastPrice,
			RiskMeasure.MidPrice,
			RiskMeasure.BidPrice,
			RiskMeasure.AskPrice,
			RiskMeasure.ModelPrice,
			RiskMeasure.PriceChange,
			RiskMeasure.PriceChangePerc,
			RiskMeasure.UnderlyingPrice,
			RiskMeasure.PrimaryUnderPrice,
			RiskMeasure.AvgCost,
			RiskMeasure.GrossValue,
			RiskMeasure.Value,
			RiskMeasure.ValueInBase,
			RiskMeasure.ValueLong,
			RiskMeasure.ValueShort,
			RiskMeasure.ValueInBaseShort,
			RiskMeasure.ValueInBaseLong,
			RiskMeasure.GrossValuePerc,
			RiskMeasure.ValuePerc,
			RiskMeasure.ValuePercLong,
			RiskMeasure.ValuePercShort,
			RiskMeasure.PerContractTimeValue,
			RiskMeasure.TimeValue,
			RiskMeasure.TimeToMaturityInDays,
			RiskMeasure.Conversion,
			RiskMeasure.PnL,
			RiskMeasure.PnLLong,
			RiskMeasure.PnLShort,
			RiskMeasure.PnLPerc,
			RiskMeasure.PnLPercLong,
			RiskMeasure.PnLPercShort,
			RiskMeasure.PnLRealized,
			RiskMeasure.PnLRealizedLong,
			RiskMeasure.PnLRealizedShort,
			RiskMeasure.PnLTotal,
			RiskMeasure.PnLTotalLong,
			RiskMeasure.PnLTotalShort,
			RiskMeasure.PnLDay,
			RiskMeasure.PnLDayLong,
			RiskMeasure.PnLDayShort,
			RiskMeasure.Currency,
			RiskMeasure.DeltaDollars,
			RiskMeasure.DeltaDollarsLong,
			RiskMeasure.DeltaDollarsShort,
			RiskMeasure.DeltaDollarsPerc,
			RiskMeasure.DeltaDollarsPercLong,
			RiskMeasure.DeltaDollarsPercShort,
			RiskMeasure.Weight,
			RiskMeasure.PerContractBeta,
			RiskMeasure.Correlation,
			RiskMeasure.TrackerBeta,
			RiskMeasure.PerContractDelta,
			RiskMeasure.WeightedBeta,
			RiskMeasure.AverageBeta,
			RiskMeasure.BetaWeightedDelta,
			RiskMeasure.BetaDelta,
			RiskMeasure.BetaWeightedDeltaDollars,
			RiskMeasure.BetaWeightedDeltaDollarsLong,
			RiskMeasure.BetaWeightedDeltaDollarsShort,
			RiskMeasure.BetaWeightedDeltaDollarsPerc,
			RiskMeasure.BetaWeightedDeltaDollarsPercLong,
			RiskMeasure.BetaWeightedDeltaDollarsPercShort,
			RiskMeasure.BetaDeltaDollars,
			RiskMeasure.BetaDeltaDollarsLong,
			RiskMeasure.BetaDeltaDollarsShort,
			RiskMeasure.BetaDeltaDollarsPerc,
			RiskMeasure.BetaDeltaDollarsPercLong,
			RiskMeasure.BetaDeltaDollarsPercShort,
			RiskMeasure.Delta,
			RiskMeasure.FuturesDelta,
			RiskMeasure.PerContractGamma,
			RiskMeasure.Gamma,
			RiskMeasure.GammaDollars,
			RiskMeasure.PerContractVega,
			RiskMeasure.Vega,
			RiskMeasure.VegaAdj1,
			RiskMeasure.VegaAdj2,
			RiskMeasure.PerContractTheta,
			RiskMeasure.Theta,
			RiskMeasure.ImpliedVolatility,
			RiskMeasure.ImpliedVolatilityChange,
			RiskMeasure.ImpliedVolatilityChangePerc,
			RiskMeasure.MarkPriceIV,
			RiskMeasure.RiskIV,
			RiskMeasure.HistoricalVolatility,
			RiskMeasure.HistoricalVolatilityChange,
			RiskMeasure.HistoricalVolatilityChangePerc,
			RiskMeasure.PlotDataA,
			RiskMeasure.PlotDataB,
			RiskMeasure.PlotDataC,
			RiskMeasure.PlotDataD,
			RiskMeasure.PlotDataE,
			RiskMeasure.TrackerFactor,
			RiskMeasure.Hedge,
			RiskMeasure.Trade
		);
		
		// VolatilityProducts is the only category that keeps PrimaryUnderPrice and TrackerBeta.
		ms.put(TabCategory.VolatilityProducts, fs);
		// the other futures categories use the same measures without primary underlying price and tracker beta.
		List<RiskMeasure> fs2 = new ArrayList<>(fs);
		// ArrayList.remove(Object) drops only the first equal element. Each of the two measures
		// appears once in fs, so fs2 ends up exactly two entries shorter than fs, with the rest in
		// the same order.
		fs2.remove(RiskMeasure.PrimaryUnderPrice);
		fs2.remove(RiskMeasure.TrackerBeta);
		// The reassignment replaces the working ArrayList with an unmodifiable view, so the three
		// categories below cannot alter it through getMeasures.
		fs2 = Collections.unmodifiableList(fs2);

		// All three categories get the same fs2 instance; the iteration order of the EnumSet does
		// not affect the outcome.
		for (TabCategory cat : EnumSet.of(TabCategory.Forex, TabCategory.Commodity, TabCategory.MoneyMarket)) {
			ms.put(cat, fs2);
		}
		
		// StructuredProducts gets prices, values, P&L, currency and Trade, but no Greeks,
		// volatility or plot data columns.
		ms.put(TabCategory.StructuredProducts, Lists.asList(
				RiskMeasure.LongName,
				RiskMeasure.EnablePosition,
				RiskMeasure.Size,
				RiskMeasure.Price,
				RiskMeasure.ClosePrice,
				RiskMeasure.LastPrice,
				RiskMeasure.MidPrice,
				RiskMeasure.BidPrice,
				RiskMeasure.AskPrice,
				RiskMeasure.PriceChange,
				RiskMeasure.PriceChangePerc,
				RiskMeasure.UnderlyingPrice,
				RiskMeasure.AvgCost,
				RiskMeasure.GrossValue,
				RiskMeasure.Value,
				RiskMeasure.ValueInBase,
				RiskMeasure.ValueLong,
				RiskMeasure.ValueShort,
				RiskMeasure.ValueInBaseShort,
				RiskMeasure.ValueInBaseLong,
				RiskMeasure.GrossValuePerc,
				RiskMeasure.ValuePerc,
				RiskMeasure.ValuePercLong,
				RiskMeasure.ValuePercShort,
				RiskMeasure.Conversion,
				RiskMeasure.PnL,
				RiskMeasure.PnLLong,
				RiskMeasure.PnLShort,
				RiskMeasure.PnLPerc,
				RiskMeasure.PnLPercLong,
				RiskMeasure.PnLPercShort,
				RiskMeasure.PnLRealized,
				RiskMeasure.PnLRealizedLong,
				RiskMeasure.PnLRealizedShort,
				RiskMeasure.PnLTotal,
				RiskMeasure.PnLTotalLong,
				RiskMeasure.PnLTotalShort,
				RiskMeasure.PnLDay,
				RiskMeasure.PnLDayLong,
				RiskMeasure.PnLDayShort,
				RiskMeasure.Currency,
				RiskMeasure.Trade
			));
		
		
		// Beyond the common price, value and P&L columns, this list adds the Mtd and Ytd P&L
		// measures, which only this list and the MarginNotes list contain.
		ms.put(TabCategory.PnL, Lists.asList(
			RiskMeasure.LongName,
			RiskMeasure.EnablePosition,
			RiskMeasure.Size,
			RiskMeasure.Price,
			RiskMeasure.ClosePrice,
			RiskMeasure.LastPrice,
			RiskMeasure.MidPrice,
			RiskMeasure.BidPrice,
			RiskMeasure.AskPrice,
			RiskMeasure.PriceChange,
			RiskMeasure.PriceChangePerc,
			RiskMeasure.GrossValue,
			RiskMeasure.Value,
			RiskMeasure.ValueInBase,
			RiskMeasure.ValueLong,
			RiskMeasure.ValueShort,
			RiskMeasure.ValueInBaseShort,
			RiskMeasure.ValueInBaseLong,
			RiskMeasure.GrossValuePerc,
			RiskMeasure.ValuePerc,
			RiskMeasure.ValuePercLong,
			RiskMeasure.ValuePercShort,
			RiskMeasure.Conversion,
			RiskMeasure.AvgCost,
			RiskMeasure.PnL,
			RiskMeasure.PnLLong,
			RiskMeasure.PnLShort,
			RiskMeasure.PnLPerc,
			RiskMeasure.PnLPercLong,
			RiskMeasure.PnLPercShort,
			RiskMeasure.PnLRealized,
			RiskMeasure.PnLRealizedLong,
			RiskMeasure.PnLRealizedShort,
			RiskMeasure.PnLTotal,
			RiskMeasure.PnLTotalLong,
			RiskMeasure.PnLTotalShort,
			RiskMeasure.PnLDay,
			RiskMeasure.PnLDayLong,
			RiskMeasure.PnLDayShort,		
			RiskMeasure.PnlTotalMtd,
			RiskMeasure.PnlTotalMtdPerc,
			RiskMeasure.PnlTotalYtd,
			RiskMeasure.PnlTotalYtdPerc,
			RiskMeasure.PnlMtd,
			RiskMeasure.PnlMtdPerc,
			RiskMeasure.PnlYtd,
			RiskMeasure.PnlYtdPerc,
			RiskMeasure.PnlUnrealizedMtd,
			RiskMeasure.PnlUnrealizedMtdPerc,
			RiskMeasure.PnlUnrealizedYtd,
			RiskMeasure.PnlUnrealizedYtdPerc,			
			RiskMeasure.Currency,
			RiskMeasure.Trade
		));

		// The entries and their order are identical to the PnL list, but this is a separate list
		// object, so either can be edited without touching the other.
		ms.put(TabCategory.MarginNotes, Lists.asList(	
			RiskMeasure.LongName,
			RiskMeasure.EnablePosition,
			RiskMeasure.Size,
			RiskMeasure.Price,
			RiskMeasure.ClosePrice,
			RiskMeasure.LastPrice,
			RiskMeasure.MidPrice,
			RiskMeasure.BidPrice,
			RiskMeasure.AskPrice,
			RiskMeasure.PriceChange,
			RiskMeasure.PriceChangePerc,
			RiskMeasure.GrossValue,
			RiskMeasure.Value,
			RiskMeasure.ValueInBase,
			RiskMeasure.ValueLong,
			RiskMeasure.ValueShort,
			RiskMeasure.ValueInBaseShort,
			RiskMeasure.ValueInBaseLong,
			RiskMeasure.GrossValuePerc,
			RiskMeasure.ValuePerc,
			RiskMeasure.ValuePercLong,
			RiskMeasure.ValuePercShort,
			RiskMeasure.Conversion,
			RiskMeasure.AvgCost,
			RiskMeasure.PnL,
			RiskMeasure.PnLLong,
			RiskMeasure.PnLShort,
			RiskMeasure.PnLPerc,
			RiskMeasure.PnLPercLong,
			RiskMeasure.PnLPercShort,
			RiskMeasure.PnLRealized,
			RiskMeasure.PnLRealizedLong,
			RiskMeasure.PnLRealizedShort,			
			RiskMeasure.PnLTotal,
			RiskMeasure.PnLTotalLong,
			RiskMeasure.PnLTotalShort,
			RiskMeasure.PnLDay,
			RiskMeasure.PnLDayLong,
			RiskMeasure.PnLDayShort,		
			RiskMeasure.PnlTotalMtd,
			RiskMeasure.PnlTotalMtdPerc,
			RiskMeasure.PnlTotalYtd,
			RiskMeasure.PnlTotalYtdPerc,
			RiskMeasure.PnlMtd,
			RiskMeasure.PnlMtdPerc,
			RiskMeasure.PnlYtd,
			RiskMeasure.PnlYtdPerc,
			RiskMeasure.PnlUnrealizedMtd,
			RiskMeasure.PnlUnrealizedMtdPerc,
			RiskMeasure.PnlUnrealizedYtd,
			RiskMeasure.PnlUnrealizedYtdPerc,				
			RiskMeasure.Currency,			
			RiskMeasure.Trade
		));
		
		// Bond adds AccruedInterest, the Duration, Convexity and Dv01 columns, and Hedge10yr. The
		// Bond-style branch of defaultMeasuresFor picks its defaults from these.
		ms.put(TabCategory.Bond, Lists.asList(
			RiskMeasure.LongName,
			RiskMeasure.EnablePosition,
			RiskMeasure.Size,
			RiskMeasure.Price,
			RiskMeasure.ClosePrice,
			RiskMeasure.LastPrice,
			RiskMeasure.MidPrice,
			RiskMeasure.BidPrice,
			RiskMeasure.AskPrice,
			RiskMeasure.PriceChange,
			RiskMeasure.PriceChangePerc,
			RiskMeasure.Conversion,
			RiskMeasure.AccruedInterest,
			RiskMeasure.GrossValue,
			RiskMeasure.Value,
			RiskMeasure.ValueInBase,
			RiskMeasure.ValueLong,
			RiskMeasure.ValueShort,
			RiskMeasure.ValueInBaseShort,
			RiskMeasure.ValueInBaseLong,
			RiskMeasure.GrossValuePerc,
			RiskMeasure.ValuePerc,
			RiskMeasure.ValuePercLong,
			RiskMeasure.ValuePercShort,
			RiskMeasure.Currency,			
			RiskMeasure.Duration,
			RiskMeasure.DurationLong,
			RiskMeasure.DurationShort,
			RiskMeasure.Convexity,
			RiskMeasure.ConvexityLong,
			RiskMeasure.ConvexityShort,
			RiskMeasure.Dv01,
			RiskMeasure.Hedge10yr,
			RiskMeasure.Trade
		));
		
		// The VAR tab offers only Var-prefixed scenario columns. The default sets that
		// defaultMeasuresFor returns for tab position 9 are subsets of this list.
		ms.put(TabCategory.VAR, Lists.asList(	
			RiskMeasure.VarExchRateBase,
			RiskMeasure.VarExchRateScenario,
			RiskMeasure.VarExchRateChangeAbs,
			RiskMeasure.VarExchRateChangePerc,
			RiskMeasure.VarPriceBase,
			RiskMeasure.VarPriceScenario,
			RiskMeasure.VarPriceChangeAbs,
			RiskMeasure.VarPriceChangePerc,
			RiskMeasure.VarValueBase,
			RiskMeasure.VarValueScenario,
			RiskMeasure.VarValueChangeAbs,
			RiskMeasure.VarValueChangePerc,
			RiskMeasure.VarValueChangeNlv
		));
		
		// entirely margin sensitivity columns (global columns)
		ms.put(TabCategory.MarginSensitivity, globalMeasures);
		
		// From here on both maps are read-only. measuresByCategory still hands out the shared list
		// instances noted above, such as globalMeasures for MarginSensitivity.
		measuresByCategory = Collections.unmodifiableMap(ms);
	}
	

	/**
	 * @return list of reports for the given tab category
	 */
	public static List<ReportId> getReports(TabCategory category) {
		// EnumMap.get returns null both for an unmapped category and for a null argument, so
		// neither case throws.
		List<ReportId> reps = reportsByCategory.get(category);
		if (reps == null)
			reps = Collections.emptyList();
		return reps;
	}
	
	/**
	 * @param report
	 * @return true if the report is the PF stats report
	 */
	public static boolean isPfStats(ReportId report) {
		// Reference comparison is enough because enum constants are singletons; a null report
		// gives false.
		return report == ReportId.PF_STATS;
	}

	/**
	 * @return list of measures available for the given tab category
	 */
	public static List<RiskMeasure> getMeasures (TabCategory category) {
		// The empty-list fallback mirrors getReports. A category absent from measuresByCategory
		// yields an empty list, not null.
		List<RiskMeasure> measures = measuresByCategory.get(category);
		if (measures == null)
			measures = Collections.emptyList();
		return measures;
	}
	
	/**
	 * returns a set of default risk measures, that are applied to a risk view when it is created or loaded
	 * @param tab
	 * @param report
	 * @param traderPersonality
	 * @param includeCustomMeasures false to remove the custom measures
	 * @return unmodifiable set of default measures
	 */
	public static Set<RiskMeasure> getDefaultMeasures(
			final TabCategory tab,
			final ReportId report,
			final TraderPersonality traderPersonality,
			boolean includeCustomMeasures)
	{
		// Every path in defaultMeasuresFor builds a new EnumSet, so the addAll and removeAll below
		// change no stored collection.
		Set<RiskMeasure> measures = defaultMeasuresFor(tab, report, traderPersonality);

		// add all global measures, that may not be in the above list
		measures.addAll(RiskMeasure.GLOBALS);

		// remove all custom measures, unless asked to keep them
		if (!includeCustomMeasures) {
			// Removal runs after the globals are added. A measure that is both global and custom
			// is therefore dropped when includeCustomMeasures is false.
			measures.removeAll(MeasureRegistry.getCustomMeasures());
		}

		// unmodifiable sets.		
		measures = Collections.unmodifiableSet(measures);

		// The returned set rejects changes, so callers that want to adjust the defaults must copy
		// it first.
		return measures;
	}

	/**
	 * Chooses a fresh default set from the tab, report and personality. The two special reports
	 * are handled by identity first; everything else goes through index positions read from the
	 * EnumIndexMaps arrays by ordinal. Past the early returns, tab must be non-null, because its
	 * ordinal is always read. report and traderPersonality ordinals are read only in the branches
	 * that switch on them. Unmatched combinations are logged and get an empty set.
	 */
	private static Set<RiskMeasure> defaultMeasuresFor(
			final TabCategory tab,
			final ReportId report,
			final TraderPersonality traderPersonality)
	{
		// the risk matrix has no default measures
		if (report == ReportId.RISK_MATRIX)
			return EnumSet.noneOf(RiskMeasure.class);
		// For MEASURE_UNDERLYING_MATURITY, Equity gets {Delta}. Any other tab gets an empty set,
		// returned without reaching the error log at the end.
		if (report == ReportId.MEASURE_UNDERLYING_MATURITY) {
			if (tab == TabCategory.Equity)
				return EnumSet.of(RiskMeasure.Delta);
			return EnumSet.noneOf(RiskMeasure.class);
		}
		
		// tabs, reports and personalities are switched on through their index maps
		switch (EnumIndexMaps.tabIndex[tab.ordinal()]) {
		// Tab positions 1 to 6 share one report switch. These numbers are entries of
		// EnumIndexMaps.tabIndex, not TabCategory ordinals, so reordering the enum alone does not
		// move a tab between cases.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Within those tabs the report position picks the branch; positions 1 to 5 then also
			// depend on the personality position.
			switch (EnumIndexMaps.reportIndex[report.ordinal()]) {
			case 1:
				// Personality positions 1 and 2 share one set. Position 3 swaps Correlation for
				// ValueLong, ValueShort, GrossValue and the Long and Short BetaDeltaDollars
				// columns.
				switch (EnumIndexMaps.personalityIndex[traderPersonality.ordinal()]) {
				case 1:
				case 2:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
							, RiskMeasure.ValueInBase, RiskMeasure.Weight
							, RiskMeasure.PerContractBeta, RiskMeasure.Correlation
							, RiskMeasure.WeightedBeta, RiskMeasure.BetaDeltaDollars);
				case 3:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.ValueLong
							, RiskMeasure.ValueShort, RiskMeasure.GrossValue, RiskMeasure.Value
							, RiskMeasure.ValueInBase, RiskMeasure.Weight
							, RiskMeasure.PerContractBeta, RiskMeasure.WeightedBeta
							, RiskMeasure.BetaDeltaDollarsLong, RiskMeasure.BetaDeltaDollarsShort
							, RiskMeasure.BetaDeltaDollars);
				}
				// A personality position other than 1 to 3 breaks out here, then out of the tab
				// case, and ends at the error log with an empty set.
				break;

			// Report position 2 gives personality 1 the Delta, Gamma, Vega and Theta columns;
			// positions 2 and 3 share a value-based set instead.
			case 2:
				switch (EnumIndexMaps.personalityIndex[traderPersonality.ordinal()]) {
				case 1:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price
							, RiskMeasure.Delta, RiskMeasure.Gamma, RiskMeasure.Vega, RiskMeasure.Theta
							, RiskMeasure.WeightedBeta);
				case 2:
				case 3:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price
							, RiskMeasure.Value, RiskMeasure.ValueInBase, RiskMeasure.ValuePerc
							, RiskMeasure.PerContractBeta
							, RiskMeasure.WeightedBeta);
				}
				break;

			// Report positions 3, 4 and 5 share three personality-specific sets. Each later set
			// widens the value columns: position 3, for example, adds the Long and Short splits of
			// BetaWeightedDeltaDollars and BetaDeltaDollars.
			case 3:
			case 4:
			case 5:
				switch (EnumIndexMaps.personalityIndex[traderPersonality.ordinal()]) {
				case 1:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.PnL, RiskMeasure.Var
							, RiskMeasure.Delta, RiskMeasure.DeltaDollars, RiskMeasure.Gamma
							, RiskMeasure.Vega, RiskMeasure.Theta, RiskMeasure.PerContractBeta
							, RiskMeasure.WeightedBeta, RiskMeasure.BetaWeightedDelta
							, RiskMeasure.BetaWeightedDeltaDollars
							, RiskMeasure.BetaDeltaDollars);
				case 2:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
							, RiskMeasure.ValueInBase, RiskMeasure.ValuePerc
							, RiskMeasure.PnL, RiskMeasure.Var
							, RiskMeasure.PerContractBeta, RiskMeasure.WeightedBeta
							, RiskMeasure.BetaWeightedDelta, RiskMeasure.BetaWeightedDeltaDollars
							, RiskMeasure.BetaDeltaDollars);
				case 3:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.ValueLong, RiskMeasure.ValueShort
							, RiskMeasure.GrossValue, RiskMeasure.GrossValuePerc
							, RiskMeasure.Value, RiskMeasure.ValueInBase, RiskMeasure.ValuePerc
							, RiskMeasure.PnL, RiskMeasure.Var, RiskMeasure.PerContractBeta, RiskMeasure.WeightedBeta
							, RiskMeasure.BetaWeightedDelta
							, RiskMeasure.BetaWeightedDeltaDollarsLong
							, RiskMeasure.BetaWeightedDeltaDollarsShort
							, RiskMeasure.BetaWeightedDeltaDollars
							, RiskMeasure.BetaDeltaDollarsLong
							, RiskMeasure.BetaDeltaDollarsShort
							, RiskMeasure.BetaDeltaDollars);
				}
				break;

			// Report position 6 ignores the personality and always returns the five PlotData
			// columns along with value and P&L columns.
			case 6:
				return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
						, RiskMeasure.ValueInBase, RiskMeasure.PnL, RiskMeasure.PnLDay
						, RiskMeasure.PlotDataA, RiskMeasure.PlotDataB, RiskMeasure.PlotDataC
						, RiskMeasure.PlotDataD, RiskMeasure.PlotDataE);

			// Report position 7 also ignores the personality; it returns three measures.
			case 7:
				return EnumSet.of(RiskMeasure.DeltaDollars, RiskMeasure.Delta, RiskMeasure.PnL);
			}
			// This break is reached for report positions outside 1 to 7, or after an unmatched
			// personality.
			break;

		// Tab position 7 handles only report positions 2, 4, 5, 8 and 9. For example, report
		// position 3 under tab position 7 matches no case, so it drops to the break and the error
		// log; getDefaultMeasures still adds RiskMeasure.GLOBALS to the empty result.
		case 7:
			switch (EnumIndexMaps.reportIndex[report.ordinal()]) {
			case 2:
			case 4:
			case 5:
			case 8:
			case 9:
				// Personality positions 1 and 2 get the combined Duration and Convexity columns;
				// position 3 gets their Long and Short splits.
				switch (EnumIndexMaps.personalityIndex[traderPersonality.ordinal()]) {
				case 1:
				case 2:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
							, RiskMeasure.ValueInBase, RiskMeasure.Duration, RiskMeasure.Convexity
							, RiskMeasure.Dv01, RiskMeasure.Hedge10yr);
				case 3:
					return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
							, RiskMeasure.ValueInBase, RiskMeasure.DurationLong, RiskMeasure.DurationShort
							, RiskMeasure.ConvexityLong, RiskMeasure.ConvexityShort, RiskMeasure.Dv01
							, RiskMeasure.Hedge10yr);
				}
				break;
			}
			break;

		// Tab position 8 yields defaults only for report position 10; every other report falls
		// through to the error log.
		case 8:
			switch (EnumIndexMaps.reportIndex[report.ordinal()]) {
			case 10:
				// EnumSet.copyOf on a plain collection throws IllegalArgumentException when that
				// collection is empty. globalMeasures always has 13 or 14 entries, so the copy
				// succeeds and the caller's addAll works on a new set.
				return EnumSet.copyOf(globalMeasures);
			}
			break;

		// Tab position 9 never reads the report. Personality 1 gets seven Var columns, and
		// positions 2 and 3 get the same seven plus VarValueChangeNlv.
		case 9:
			switch (EnumIndexMaps.personalityIndex[traderPersonality.ordinal()]) {
			case 1:
				return EnumSet.of(RiskMeasure.VarExchRateScenario
						, RiskMeasure.VarExchRateChangePerc
						, RiskMeasure.VarPriceScenario
						, RiskMeasure.VarPriceChangePerc
						, RiskMeasure.VarValueBase
						, RiskMeasure.VarValueScenario
						, RiskMeasure.VarValueChangeAbs);
			case 2:
			case 3:
				return EnumSet.of(RiskMeasure.VarExchRateScenario
						, RiskMeasure.VarExchRateChangePerc
						, RiskMeasure.VarPriceScenario
						, RiskMeasure.VarPriceChangePerc
						, RiskMeasure.VarValueBase
						, RiskMeasure.VarValueScenario
						, RiskMeasure.VarValueChangeAbs
						, RiskMeasure.VarValueChangeNlv);
			}
			break;

		// Tab position 10 also ignores the report. Personality 3 adds ValueLong, ValueShort and
		// GrossValue to the seven columns that positions 1 and 2 share.
		case 10:
			switch (EnumIndexMaps.personalityIndex[traderPersonality.ordinal()]) {
			case 1:
			case 2:
				return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
						, RiskMeasure.ValueInBase, RiskMeasure.AvgCost, RiskMeasure.PnL
						, RiskMeasure.PnLDay);
			case 3:
				return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.ValueLong
						, RiskMeasure.ValueShort, RiskMeasure.GrossValue
						, RiskMeasure.Value, RiskMeasure.ValueInBase, RiskMeasure.AvgCost
						, RiskMeasure.PnL, RiskMeasure.PnLDay);
			}
			break;

		// Tab position 11 reads neither the report nor the personality index and always returns
		// four measures.
		case 11:
			return EnumSet.of(RiskMeasure.Size, RiskMeasure.Price, RiskMeasure.Value
					, RiskMeasure.ValueInBase);
		}

		// This point is reached for index value 0, for any value without a case, and for every
		// inner break. The combination is logged, and a new empty EnumSet is returned so that the
		// caller can still add to it.
		LogWriter.Error(OlapViewDefaults.class, "no default measures found", report, tab, traderPersonality);
		return EnumSet.noneOf(RiskMeasure.class);
	}

}
