/*
 * Supplies the fixed defaults for the risk report views: which reports each tab category opens
 * with, which measures each category offers, and which measures start selected for a given
 * category, report and trader personality. One list and two maps are built once in static
 * initializers, in textual order, and are only read afterwards. getReports and getMeasures look up
 * the maps and return an empty list for a category with no entry. getDefaultMeasures asks
 * selectMeasures for a fresh set chosen by nested switches, adds the global measures, drops group
 * measures outside group reports and returns a read-only view.
 */
package com.solvirix.riskNav.model.olap;

import static com.ib.jolt.util.Lists.asList;
import static com.solvirix.riskNav.model.olap.ReportId.*;
import static com.solvirix.riskNav.model.olap.RiskMeasure.*;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;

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

public class RiskDefaults {

   /**
    * Margin sensitivity columns. This list is also stored as the MarginSensitivity entry of
    * measuresByCategory, and selectMeasures copies it for the MARGIN_SENSITIVITY report. It holds
    * 13 measures, or 12 when the margin rate flag is off.
    */
   private static final List<RiskMeasure> defaultMeasures;
   static {
      // Built in a mutable ArrayList so that the flag check below can remove an entry before the
      // list is frozen; remove(Object) drops the single MarginRate element.
      List<RiskMeasure> measures = new ArrayList<>(Arrays.asList(RiskMeasure.Currency, RiskMeasure.Conversion, RiskMeasure.Size, RiskMeasure.Value,
            RiskMeasure.MarginRate,
            RiskMeasure.MarginSensSizeChangeUp, RiskMeasure.MarginSensValueChangeBuy, RiskMeasure.MarginSensMaintenanceUp, RiskMeasure.MarginSensInitialUp,
            RiskMeasure.MarginSensSizeChangeDown, RiskMeasure.MarginSensValueChangeSell, RiskMeasure.MarginSensMaintenanceDown,
            RiskMeasure.MarginSensInitialDown));

      // remove the margin rate depending on the feature flag
      if (!FeatureFlags.isMarginRateEnabled())
         measures.remove(RiskMeasure.MarginRate);

      // The flag is read once, when the class initializes, so changing it later does not affect
      // this list or anything copied from it.
      defaultMeasures = Collections.unmodifiableList(measures);
   }

   /**
    * Maps each tabCategory to a list of reports to show by default.
    */
   private static final Map<TabCategory, List<ReportId>> reportsByCategory;
   static {
      // EnumMap keyed by category; a category with no entry here makes getReports return an empty
      // list rather than null.
      Map<TabCategory, List<ReportId>> map = new EnumMap<>(TabCategory.class);
      map.put(TabCategory.Equity, asList(PORTFOLIO, RISK_BY_POSITION, RISK_BY_UNDERLYING, RISK_BY_INDUSTRY, RISK_BY_COUNTRY, PLOT_DATA_BY_UNDERLYING,
            MEASURE_UNDERLYING_MATURITY, RISK_MATRIX, PF_STATS, VAR_REPORT, PNL));
      map.put(TabCategory.Bond, asList(RISK_BY_POSITION, RISK_BY_ISSUER, RISK_BY_INDUSTRY, RISK_BY_STATE, RISK_BY_COUNTRY));
      // One list instance is shared by Forex, Commodity and MoneyMarket, so all three tabs open
      // the same six reports.
      List<ReportId> portfolios = asList(PORTFOLIO, RISK_BY_POSITION, RISK_BY_UNDERLYING, PLOT_DATA_BY_UNDERLYING, PF_STATS, PNL);
      map.put(TabCategory.Forex, portfolios);
      map.put(TabCategory.Commodity, portfolios);
      map.put(TabCategory.MoneyMarket, portfolios);
      map.put(TabCategory.StructuredProducts, asList(PORTFOLIO, RISK_BY_POSITION, RISK_BY_UNDERLYING, RISK_BY_INDUSTRY, PF_STATS));
      map.put(TabCategory.VolatilityProducts, asList(PORTFOLIO, RISK_BY_POSITION, RISK_BY_UNDERLYING, PLOT_DATA_BY_UNDERLYING, PF_STATS));
      // The PnL, VAR and MarginSensitivity tabs each open exactly one summary report.
      map.put(TabCategory.PnL, singletonList(PNL_SUMMARY));
      map.put(TabCategory.VAR, singletonList(ODM_VAR_SUMMARY));
      map.put(TabCategory.MarginSensitivity, singletonList(MARGIN_SENSITIVITY));
      reportsByCategory = Collections.unmodifiableMap(map);
   }

   // measures
   private static final Map<TabCategory, List<RiskMeasure>> measuresByCategory;
   static {
      // This block must stay after the defaultMeasures block because static initializers run in
      // textual order; the MarginSensitivity entry below reads defaultMeasures, which would still
      // be null if this block ran first.
      Map<TabCategory, List<RiskMeasure>> map = new EnumMap<>(TabCategory.class);
      // Equity
      List<RiskMeasure> equity = asList(LongName, EnablePosition, Size, Price, ModelPrice, PriceChange, PriceChangePerc, UnderlyingPrice, DaysToLiquidate,
            AvgCost, GrossValue, Value, ValueLong, ValueShort, GrossValuePerc, ValuePerc, ValuePercLong, ValuePercShort, PerContractTimeValue, TimeValue,
            Conversion,
            PnL, PnLLong, PnLShort, PnLPerc, PnLPercLong, PnLPercShort, PnLRealized, PnLRealizedLong, PnLRealizedShort, PnLTotal, PnLTotalLong,
            PnLTotalShort,
            PnLDay, PnLDayLong, PnLDayShort, Currency, DeltaDollars, DeltaDollarsLong, DeltaDollarsShort, DeltaDollarsPerc, DeltaDollarsPercLong,
            DeltaDollarsPercShort,
            // risk
            Var, Weight, PerContractBeta, Correlation, PerContractDelta, WeightedBeta, AverageBeta, BetaWeightedDelta, BetaDelta, BetaWeightedDeltaDollars,
            BetaWeightedDeltaDollarsLong, BetaWeightedDeltaDollarsShort, BetaWeightedDeltaDollarsPerc, BetaWeightedDeltaDollarsPercLong,
            BetaWeightedDeltaDollarsPercShort, BetaDeltaDollars, BetaDeltaDollarsLong, BetaDeltaDollarsShort, BetaDeltaDollarsPerc,
            BetaDeltaDollarsPercLong, BetaDeltaDollarsPercShort, Delta, FuturesDelta, PerContractGamma, Gamma, GammaDollars, PerContractVega, Vega,
            PerContractTheta,
            Theta, ImpliedVolatility, ImpliedVolatilityChange, ImpliedVolatilityChangePerc, HistoricalVolatility, HistoricalVolatilityChange,
            HistoricalVolatilityChangePerc,
            PlotDataA, PlotDataB, PlotDataC, PlotDataD, PlotDataE, Hedge, TrackerFactor, Trade);

      map.put(TabCategory.Equity, equity);

      // VolatilityProducts
      List<RiskMeasure> volPrd = asList(LongName, EnablePosition, Size, Price, ModelPrice, PriceChange, PriceChangePerc, UnderlyingPrice, PrimaryUnderPrice,
            AvgCost, GrossValue, Value, ValueLong, ValueShort, GrossValuePerc, ValuePerc, ValuePercLong, ValuePercShort, PerContractTimeValue, TimeValue,
            Conversion,
            PnL, PnLLong, PnLShort, PnLPerc, PnLPercLong, PnLPercShort, PnLRealized, PnLRealizedLong, PnLRealizedShort, PnLTotal, PnLTotalLong,
            PnLTotalShort,
            PnLDay, PnLDayLong, PnLDayShort, Currency, DeltaDollars, DeltaDollarsLong, DeltaDollarsShort, DeltaDollarsPerc, DeltaDollarsPercLong,
            DeltaDollarsPercShort,
            // risk
            Weight, PerContractBeta, Correlation, TrackerBeta, PerContractDelta, WeightedBeta, AverageBeta, BetaWeightedDelta, BetaDelta,
            BetaWeightedDeltaDollars,
            BetaWeightedDeltaDollarsLong, BetaWeightedDeltaDollarsShort, BetaWeightedDeltaDollarsPerc, BetaWeightedDeltaDollarsPercLong,
            BetaWeightedDeltaDollarsPercShort, BetaDeltaDollars, BetaDeltaDollarsLong, BetaDeltaDollarsShort, BetaDeltaDollarsPerc,
            BetaDeltaDollarsPercLong, BetaDeltaDollarsPercShort, Delta, FuturesDelta, PerContractGamma, Gamma, GammaDollars, PerContractVega, Vega,
            PerContractTheta, Theta, ImpliedVolatility, ImpliedVolatilityChange, ImpliedVolatilityChangePerc, HistoricalVolatility,
            HistoricalVolatilityChange, HistoricalVolatilityChangePerc, PlotDataA, PlotDataB, PlotDataC, PlotDataD, PlotDataE,
            TrackerFactor, Hedge, Trade);

      map.put(TabCategory.VolatilityProducts, volPrd);

      // Forex, Commodity, MoneyMarket
      List<RiskMeasure> forexEtc = new ArrayList<>(volPrd);
      // Forex, Commodity and MoneyMarket offer the volatility product columns minus these two,
      // with the rest kept in the same order; each remove drops only the first matching element.
      forexEtc.remove(PrimaryUnderPrice);
      forexEtc.remove(TrackerBeta);
      // Wrapped before sharing, since the same list object is stored under three categories and a
      // write through one of them would show in all three.
      forexEtc = Collections.unmodifiableList(forexEtc);
      for (TabCategory cat : EnumSet.of(TabCategory.Forex, TabCategory.Commodity, TabCategory.MoneyMarket))
         map.put(cat, forexEtc);

      // StructuredProducts
      map.put(TabCategory.StructuredProducts, asList(LongName, EnablePosition, Size, Price, PriceChange, PriceChangePerc, UnderlyingPrice, AvgCost,
            GrossValue, Value, ValueLong, ValueShort, GrossValuePerc, ValuePerc, ValuePercLong, ValuePercShort, Conversion, PnL, PnLLong, PnLShort, PnLPerc,
            PnLPercLong, PnLPercShort, PnLRealized, PnLRealizedLong, PnLRealizedShort, PnLTotal, PnLTotalLong, PnLTotalShort, PnLDay, PnLDayLong,
            PnLDayShort, Currency,
            Trade));

      // PnL
      map.put(TabCategory.PnL, asList(LongName, EnablePosition, Size, Price, PriceChange, PriceChangePerc, GrossValue, Value, ValueLong, ValueShort,
            GrossValuePerc, ValuePerc, ValuePercLong, ValuePercShort, Conversion, AvgCost, PnL, PnLLong, PnLShort, PnLPerc, PnLPercLong, PnLPercShort,
            PnLRealized, PnLRealizedLong, PnLRealizedShort, PnLTotal, PnLTotalLong, PnLTotalShort, PnLDay, PnLDayLong, PnLDayShort,

            /* pnl */
            PnlTotalMtd, PnlTotalMtdPerc, PnlTotalYtd, PnlTotalYtdPerc, PnlMtd, PnlMtdPerc, PnlYtd, PnlYtdPerc, PnlUnrealizedMtd, PnlUnrealizedMtdPerc,
            PnlUnrealizedYtd, PnlUnrealizedYtdPerc, Currency,
            Trade));

      // Bond
      map.put(TabCategory.Bond, asList(LongName, EnablePosition, Size, Price, PriceChange, PriceChangePerc, Conversion, AccruedInterest, GrossValue, Value,
            ValueLong, ValueShort, GrossValuePerc, ValuePerc, ValuePercLong, ValuePercShort, Currency,
            // risk
            Duration, DurationLong, DurationShort, Convexity, ConvexityLong, ConvexityShort, Dv01, Hedge10yr, Trade));

      // VAR
      map.put(TabCategory.VAR, asList(VarExchRateBase, VarExchRateScenario, VarExchRateChangeAbs, VarExchRateChangePerc, VarPriceBase, VarPriceScenario,
            VarPriceChangeAbs, VarPriceChangePerc, VarValueBase, VarValueScenario, VarValueChangeAbs, VarValueChangePerc, VarValueChangeNlv));

      // MarginSensitivity
      map.put(TabCategory.MarginSensitivity, defaultMeasures);

      // getMeasures hands out the stored list objects themselves, not copies.
      measuresByCategory = Collections.unmodifiableMap(map);
   }

   /**
    * Return the default reports for this TabCategory
    */
   public static List<ReportId> getReports(TabCategory cat) {
      // EnumMap.get returns null for an absent key, including a null category, and that null is
      // replaced by an immutable empty list below.
      List<ReportId> reports = reportsByCategory.get(cat);
      return reports != null ? reports : emptyList();
   }

   /**
    * Return true if this report is the portfolio stats report
    */
   public static boolean isPfStats(ReportId reportId) {
      // Enum constants are singletons, so an identity comparison is enough, and a null reportId
      // simply yields false.
      return reportId == PF_STATS;
   }

   /**
    * Returns every measure the category's tab can show, in display order; for example, Forex
    * yields the volatility product list without PrimaryUnderPrice and TrackerBeta. A category with
    * no entry gives an empty list.
    */
   public static List<RiskMeasure> getMeasures(TabCategory cat) {
      List<RiskMeasure> res = measuresByCategory.get(cat);
      return res != null ? res : emptyList();
   }

   /**
    * Works out the measures that start selected for one report. The set comes from selectMeasures,
    * is widened with RiskMeasure.GLOBALS and, for a non-group report, narrowed by the group
    * measures; the returned set cannot be modified.
    */
   public static Set<RiskMeasure> getDefaultMeasures(TabCategory cat, ReportId reportId, TraderPersonality tp, boolean isGroup) {

      // selectMeasures builds a new EnumSet on every path, so changing it here never touches
      // shared state such as defaultMeasures.
      Set<RiskMeasure> result = selectMeasures(cat, reportId, tp);
      result.addAll(RiskMeasure.GLOBALS); // add all globals
      // Removal runs after the globals are added, so a global that is also a group measure is
      // still left out of non-group reports.
      if (!isGroup) // display group measures only in group reports
         result.removeAll(MeasureRegistry.getGroupMeasures());

      result = Collections.unmodifiableSet(result);
      return result;
   }

   /**
    * Chooses first by report for the matrix and maturity reports, then by category, report and
    * personality. An unmatched combination is logged as an error and yields an empty set. A null
    * category throws NullPointerException at the category switch, as does a null report or
    * personality wherever that value is switched on.
    */
   private static Set<RiskMeasure> selectMeasures(TabCategory cat, ReportId reportId, TraderPersonality tp) {

      // Matrix reports have no default measures
      if (reportId == RISK_MATRIX) {
         // Checked before the category switch, so the matrix report starts with no measures in
         // every category.
         return EnumSet.noneOf(RiskMeasure.class);

      } else if (reportId == MEASURE_UNDERLYING_MATURITY) {
         // Only Equity gets Delta here; for example, Bond with MEASURE_UNDERLYING_MATURITY gives
         // an empty set without reaching the error log below.
         return (cat == TabCategory.Equity) ? EnumSet.of(Delta) : EnumSet.noneOf(RiskMeasure.class);
      }

      // The six asset categories share one report switch; a report it does not handle, such as
      // RISK_BY_ISSUER, breaks out to the error log.
      switch (cat) {
      case Equity:
      case VolatilityProducts:
      case Forex:
      case Commodity:
      case MoneyMarket:
      case StructuredProducts:
         switch (reportId) {
         case PORTFOLIO:
            // Trader and Investor share one set, while Analyst gets long and short splits plus
            // GrossValue and has no Correlation.
            switch (tp) {
            case Trader:
            case Investor:
               return EnumSet.of(Size, Price, Value, Weight, PerContractBeta, Correlation, WeightedBeta, BetaDeltaDollars);
            case Analyst:
               return EnumSet.of(Size, Price, ValueLong, ValueShort, GrossValue, Value, Weight, PerContractBeta, WeightedBeta, BetaDeltaDollarsLong,
                     BetaDeltaDollarsShort, BetaDeltaDollars);
            default:
               break;
            }
            break;
         case RISK_BY_POSITION:
            switch (tp) {
            case Trader:
               return EnumSet.of(Size, Price, Delta, Gamma, Vega, Theta, WeightedBeta);
            case Investor:
            case Analyst:
               return EnumSet.of(Size, Price, Value, ValuePerc, PerContractBeta, WeightedBeta);
            default:
               break;
            }
            break;
         // The three breakdown reports share identical defaults for each personality.
         case RISK_BY_UNDERLYING:
         case RISK_BY_INDUSTRY:
         case RISK_BY_COUNTRY:
            switch (tp) {
            case Trader:
               return EnumSet.of(Size, Price, PnL, Var, Delta, DeltaDollars, Gamma, Vega, Theta, PerContractBeta, WeightedBeta, BetaWeightedDelta,
                     BetaWeightedDeltaDollars, BetaDeltaDollars);
            case Investor:
               return EnumSet.of(Size, Price, Value, ValuePerc, PnL, Var, PerContractBeta, WeightedBeta, BetaWeightedDelta, BetaWeightedDeltaDollars,
                     BetaDeltaDollars);
            case Analyst:
               return EnumSet.of(Size, Price, ValueLong, ValueShort, GrossValue, GrossValuePerc, Value, ValuePerc, PnL, Var, PerContractBeta, WeightedBeta,
                     BetaWeightedDelta, BetaWeightedDeltaDollarsLong, BetaWeightedDeltaDollarsShort, BetaWeightedDeltaDollars, BetaDeltaDollarsLong,
                     BetaDeltaDollarsShort, BetaDeltaDollars);
            default:
               break;
            }
            break;
         case PLOT_DATA_BY_UNDERLYING:
            // Custom Plots
            return EnumSet.of(Size, Price, Value, PnL, PnLDay, PlotDataA, PlotDataB, PlotDataC, PlotDataD, PlotDataE);
         // Plot data above and portfolio stats here ignore the personality entirely, so every tp
         // gets the same set.
         case PF_STATS:
            return EnumSet.of(DeltaDollars, Delta, PnL);
         default:
            break;
         }
         break;
      // Bond handles only its five breakdown reports; PORTFOLIO or any other report falls through
      // to the error log.
      case Bond:
         // Bond
         switch (reportId) {
         case RISK_BY_POSITION:
         case RISK_BY_ISSUER:
         case RISK_BY_INDUSTRY:
         case RISK_BY_STATE:
         case RISK_BY_COUNTRY:
            switch (tp) {
            case Trader:
            case Investor:
               return EnumSet.of(Size, Price, Value, Duration, Convexity, Dv01, Hedge10yr);
            case Analyst:
               return EnumSet.of(Size, Price, Value, DurationLong, DurationShort, ConvexityLong, ConvexityShort, Dv01, Hedge10yr);
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      case MarginSensitivity: {
         switch (reportId) {
         case MARGIN_SENSITIVITY: {
            // EnumSet.copyOf on a plain collection needs at least one element, and defaultMeasures
            // always has 12 or 13. Copying also keeps the shared list from being changed by
            // getDefaultMeasures.
            return EnumSet.copyOf(defaultMeasures);
         }
         default:
            break;
         }
         break;
      }
      case VAR: {
         // VAR does not look at the report id, only at the personality; Investor and Analyst add
         // VarValueChangeNlv to the Trader set.
         switch (tp) {
         case Trader:
            return EnumSet.of(VarExchRateScenario, VarExchRateChangePerc, VarPriceScenario, VarPriceChangePerc, VarValueBase, VarValueScenario, VarValueChangeAbs);
         case Investor:
         case Analyst:
            return EnumSet.of(VarExchRateScenario, VarExchRateChangePerc, VarPriceScenario, VarPriceChangePerc, VarValueBase, VarValueScenario, VarValueChangeAbs, VarValueChangeNlv);
         default:
            break;
         }
         break;
      }
      // Like VAR, PnL does not look at the report id; Analyst adds ValueLong, ValueShort and
      // GrossValue to the Trader and Investor set.
      case PnL:
         // PnL
         switch (tp) {
         case Trader:
         case Investor:
            return EnumSet.of(Size, Price, Value, AvgCost, PnL, PnLDay);
         case Analyst:
            return EnumSet.of(Size, Price, ValueLong, ValueShort, GrossValue, Value, AvgCost, PnL, PnLDay);
         default:
            break;
         }
         break;
      default:
         break;
      }

      // Reached only through a break, meaning no case above matched, including a personality that
      // no switch handles. The inputs are logged before an empty set is returned.
      LogWriter.Error(RiskDefaults.class, "no default measures found", reportId, cat, tp);
      return EnumSet.noneOf(RiskMeasure.class);
   }
}
