/*
 * Builds the Metrics menu: a few top-level measure items (Size, Hedge, Trade, EnablePosition) plus
 * nested RiskMeasureMenu submenus, one for each group of RiskMeasure columns. The constructor
 * decides once which submenus and items appear, based on FeatureFlags and on whether the
 * ReportView is a profile. Top-level items are kept in measureItems so that update can refresh
 * each of them against a new report. Static factories also build the VaR and margin sensitivity
 * menus, which reuse the Metrics label but show only on their own tabs.
 */
package com.solvirix.riskNav.view.menu;

import static com.solvirix.riskNav.model.olap.RiskMeasure.*;

import com.ib.jolt.util.Lists;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Metrics menu listing the selectable risk measure columns.
 *
 */
public class RiskMeasureMenu2 extends AbstractReportMenu {

   /**
    * Shared label for this menu and for the VaR and margin sensitivity menus built by the static
    * factories.
    */
   private static final String metricsLabel = Messages.getString("MetricsLabel");
   /**
    * Holds only the top-level RiskMeasureMenuItem entries; submenus are not in it, so update does
    * not reach them.
    */
   private final Collection<RiskMeasureMenuItem> measureItems;

   public RiskMeasureMenu2(ReportView context) {
      super(context);
      measureItems = new LinkedList<>();
      setText(metricsLabel);
      setName("RN-MetricsMenu");
      getPopupMenu().setName("RN-MetricsPopupMenu");

      final RiskMeasureMenuItem size = new RiskMeasureMenuItem(this, Size);
      measureItems.add(size);
      add(size);
      addSeparator();

      // The value columns submenu comes first, and its price entries depend on the same price
      // columns flag that is checked on the next line.
      add(setState(context));
      if (FeatureFlags.isPriceColumnsMenuEnabled()) add(priceColumnsMenu(context));
      // Portfolio analysis needs the feature turned on, a profile view, and the section not hidden
      // by the context.
      if (FeatureFlags.isPortfolioAnalysisEnabled() && context.isProfile() && !context.isPortfolioAnalysisHidden())
         add(pfAnalColumnsMenu(context));
      add(positionRiskMenu(context));
      add(contractRiskMenu(context));
      add(bondRisksMenu(context));
      if (FeatureFlags.isBetaRiskEnabled()) add(betaRiskMenu(context));
      if (FeatureFlags.isPlotDataEnabled()) add(plotDataMenu(context));
      if (FeatureFlags.longNameMenuEnabled)  add(longNameMenu(context));
      addSeparator();

      // Hedge is left out only when trade is hidden on a profile view; on a non-profile view it
      // always shows.
      if (!FeatureFlags.isTradeHidden() || isNotProfile()) {
         final RiskMeasureMenuItem hedge = new RiskMeasureMenuItem(this, Hedge);
         measureItems.add(hedge);
         add(hedge);
      }
      // profile views get neither the trade nor the enable-position item
      if (!isNotProfile()) {
         return;
      }
      if (!FeatureFlags.isTradeHidden()) {
         final RiskMeasureMenuItem trade = new RiskMeasureMenuItem(this, Trade);
         measureItems.add(trade);
         add(trade);
      }

      // EnablePosition is added on every non-profile view, whatever the trade flag says.
      final RiskMeasureMenuItem enablePosition = new RiskMeasureMenuItem(this, EnablePosition);
      measureItems.add(enablePosition);
      add(enablePosition);
   }

   /**
    * Package-private accessors that pass through the context view and the current report, making
    * them available to classes in this package.
    */
   ReportView getMeasureController() {
      return getContext();
   }

   Report getProfileSlicer() {
      return getCurrentReport();
   }

   private boolean isNotProfile() {
      return !getContext().isProfile();
   }

   @Override
   public void update(final Report report) {
      // Each top-level item re-reads its state from the new report; the report is handed to
      // refresh as given, even when null.
      for (RiskMeasureMenuItem measureItem : measureItems) {
         measureItem.refresh(report);
      }
   }

   private static JMenu setState(ReportView context) {  //nested menu
      final List<RiskMeasure> plPart = Lists.asList(
         PnL, PnLPerc, PnLRealized, PnLTotal, null, PnLDay, null);
      final List<RiskMeasure> priceRiskPart = Lists.asList(
         Price, ClosePrice, LastPrice, PriceChange, PriceChangePerc, null);
      final List<RiskMeasure> quantityPart = Lists.asList(
         Value, ValueInBase, ValuePerc, GrossValue, GrossValuePerc, null,
         UnderlyingPrice, PrimaryUnderPrice, AvgCost, TimeValue, RiskMeasure.Conversion, null,
         Var, null,
         DaysToLiquidate, AdjustedDaysToLiquidate);

      // When the price columns submenu is enabled it already carries Price, ClosePrice and the
      // rest, so the same columns are left out here to avoid listing them twice.
      boolean remove = FeatureFlags.isPriceColumnsMenuEnabled();
      // The capacity covers all 7 + 6 + 16 = 29 entries; when the price part is skipped, the list
      // holds 23.
      final List<RiskMeasure> combinedPart = new ArrayList<>(plPart.size() + priceRiskPart.size() + quantityPart.size());
      combinedPart.addAll(plPart);
      if (!remove) combinedPart.addAll(priceRiskPart);
      combinedPart.addAll(quantityPart);

      // Long and short splits of the value and PnL columns, passed to RiskMeasureMenu as its
      // derivative list.
      List<RiskMeasure> derivativePart = Lists.asList(
         ValueLong, ValueShort, null,
         ValueInBaseShort, ValueInBaseLong, null,
         ValuePercLong, ValuePercShort, null,
         PnLLong, PnLShort, null,
         PnLPercLong, PnLPercShort, null,
         PnLRealizedLong, PnLRealizedShort, null,
         PnLTotalLong, PnLTotalShort, null,
         PnLDayLong, PnLDayShort
      );
      // The combined list is wrapped as unmodifiable before it is passed on; the derivative list
      // is passed as built.
      return new RiskMeasureMenu(context, Messages.getString("ValueColumnsLabel"), Collections.unmodifiableList(combinedPart), derivativePart);
   }


   private static JMenu priceColumnsMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> priceRiskPart = Lists.asList(
         Price, ClosePrice, LastPrice, null,
         MidPrice, BidPrice, AskPrice, null,
         PriceChange, PriceChangePerc
      );
      return new RiskMeasureMenu(context, Messages.getString("PriceColumnsLabel"), priceRiskPart);
   }

   private static JMenu pfAnalColumnsMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> pfAnalPart = Lists.asList(
         PnlTotalMtd,
         PnlTotalMtdPerc,
         PnlTotalYtd,
         PnlTotalYtdPerc,
         null,

         PnlMtd,
         PnlMtdPerc,
         PnlYtd,
         PnlYtdPerc,
         null,

         PnlUnrealizedMtd,
         PnlUnrealizedMtdPerc,
         PnlUnrealizedYtd,
         PnlUnrealizedYtdPerc,
         null
      );
      // The portfolio analysis columns have no derivative list, so null is passed for it, and
      // PnLMarginNotesMenu limits the display to the PnL and margin notes tabs.
      return new PnLMarginNotesMenu(context, Messages.getString("PfAnalColumnsLabel"), pfAnalPart, null);
   }

   private static JMenu positionRiskMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> riskPart = Lists.asList(
         Delta, DeltaDollars, DeltaDollarsPerc, FuturesDelta, Gamma, GammaDollars,
         Vega, Theta, null, VegaAdj1, VegaAdj2);
      final List<RiskMeasure> derivativePart = Lists.asList(
         DeltaDollarsLong, DeltaDollarsShort, null, DeltaDollarsPercLong, DeltaDollarsPercShort
      );
      return new RiskMeasureMenu(context, Messages.getString("PositionRiskLabel"), riskPart, derivativePart);
   }

   private static JMenu betaRiskMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> riskPart = Lists.asList(
         PerContractBeta, Correlation, TrackerBeta, null,
         Weight, WeightedBeta, null,
         BetaWeightedDelta, BetaWeightedDeltaDollars, BetaWeightedDeltaDollarsPerc, null,
         BetaDeltaDollars, BetaDeltaDollarsPerc, BetaDelta);
      final List<RiskMeasure> derivativePart = Lists.asList(
         BetaWeightedDeltaDollarsLong, BetaWeightedDeltaDollarsShort, null,
         BetaWeightedDeltaDollarsPercLong, BetaWeightedDeltaDollarsPercShort, null,
         BetaDeltaDollarsLong, BetaDeltaDollarsShort, null,
         BetaDeltaDollarsPercLong, BetaDeltaDollarsPercShort
      );
      return new RiskMeasureMenu(context, Messages.getString("BetaRiskLabel"), riskPart, derivativePart);
   }

   private static JMenu contractRiskMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> perContractPart = Lists.asList(
         PerContractDelta, PerContractGamma, PerContractVega, PerContractTheta, null,
         TimeToMaturityInDays, PerContractTimeValue, ModelPrice, null,
         ImpliedVolatility, ImpliedVolatilityChange, ImpliedVolatilityChangePerc,
         MarkPriceIV, RiskIV, null,
         HistoricalVolatility, HistoricalVolatilityChange, HistoricalVolatilityChangePerc,
         null, TrackerFactor, AvgWeeklyVolumeWithoutIB);
      // Component names are set on both the submenu and its popup, following the RN- names given
      // to the Metrics menu itself.
      RiskMeasureMenu riskMeasureMenu = new RiskMeasureMenu(context, Messages.getString("ContractRiskLabel"), perContractPart);
      riskMeasureMenu.setName("RN-PerContractMenu");
      riskMeasureMenu.getPopupMenu().setName("RN-PerContractPopupMenu");
      return riskMeasureMenu;
   }

   /**
    * Returns <CODE>JMenu</CODE> with bond-specific risks. 
    * 
    * @param context
    * @return
    */
   private static JMenu bondRisksMenu(ReportView context) {
      
      final List<RiskMeasure> bondPart = Lists.asList(
            AccruedInterest, null, 
            Duration, DurationLong, DurationShort, null,
            Convexity, ConvexityLong, ConvexityShort, null,
            Dv01, Hedge10yr);
      return new RiskMeasureMenu(context, Messages.getString("BondRisksLabel"), bondPart);
   }

   /**
    * Returns <CODE>JMenu</CODE> to show plot data and settings.
    * 
    * @param context
    * @return
    */
   static RiskMeasureMenu plotDataMenu(ReportView context) { //nested menu

      // The measures come from RiskMeasure.INCR_PLOT_DATA_MEASURE_ORDER rather than from a list
      // built here; the settings entry is appended after a separator, so it stays below every
      // measure.
      RiskMeasureMenu plotDataMeasuresMenu = new RiskMeasureMenu(context,
         Messages.getString("PlotDataColumnsLabel"),
         RiskMeasure.INCR_PLOT_DATA_MEASURE_ORDER
      );
      OpenPlotSlicerAction action = new OpenPlotSlicerAction(Messages.getString("SettingsLabel"), context);
      plotDataMeasuresMenu.addSeparator();
      plotDataMeasuresMenu.add(new JMenuItem(action));

      return plotDataMeasuresMenu;
   }

   /**
    * Returns <CODE>JMenu</CODE> with long name, currency and etc.
    * 
    * @param context
    * @return
    */
   static RiskMeasureMenu longNameMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> longNamePart = Lists.asList(LongName, Currency);
      return new RiskMeasureMenu(context, Messages.getString("LongNameMenu"), longNamePart);
   }

   /**
    * Returns <CODE>JMenu</CODE> for VaR parameters
    * @param context
    * @return
    */
   protected static RiskMeasureMenu varMenu(ReportView context) {  //nested menu

      final List<RiskMeasure> varPart = Lists.asList(
         VarExchRateBase,
         VarExchRateScenario,
         VarExchRateChangeAbs,
         VarExchRateChangePerc,
         null,

         VarPriceBase,
         VarPriceScenario,
         VarPriceChangeAbs,
         VarPriceChangePerc,
         null,

         VarValueBase,
         VarValueScenario,
         VarValueChangeAbs,
         VarValueChangePerc,
         VarValueChangeNlv
      );
      // Reuses the Metrics label with no derivative measures; VarMenu shows it only on the VaR
      // tab.
      return new VarMenu(context, metricsLabel, varPart, false);
   }

   /**
    * Returns the Margin Sensitivity menu
    * @param context
    * @return
    */
   protected static RiskMeasureMenu marginSensitivityMenu(ReportView context) {  //nested menu

      int[] _mtr = AbstractReportMenu.getFlags();
      // The list is copied into an ArrayList because the list from Arrays.asList has a fixed size,
      // and its remove would throw UnsupportedOperationException.
      final List<RiskMeasure> marginSensPart = new ArrayList<>(Arrays.asList(
         Size,
         Value,
         ValueInBase,
         null,
         MarginRate,
         null,
         MarginSensSizeChangeUp,

         MarginSensValueChangeBuy,
         MarginSensMaintenanceUp,
         MarginSensInitialUp,
         null,

         MarginSensSizeChangeDown,
         MarginSensValueChangeSell,
         MarginSensMaintenanceDown,
         MarginSensInitialDown,
         null,

         RiskMeasure.Conversion,
         Currency
      ));
      // MarginRate is dropped only when getFlags() returned null and the margin rate feature is
      // off; otherwise the full list is kept.
      if (_mtr == null && (FeatureFlags.isMarginRateEnabled() == false)) {
         // remove(Object) drops the first equal element, and MarginRate appears once in the list.
         marginSensPart.remove(MarginRate);
      }
      return new MarginSensitivityMenu(context, metricsLabel, Collections.unmodifiableList(marginSensPart), false);
   }
}
