package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.pivot.util.PivotOptions;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.mondrian.mdx.VegaMdxBuilder;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import riskfeed.api.IndustryGroup;

/** Base class for profile matrix report presets.
 *
 */
public abstract class Profile extends Report
{
   /** If set, transformed volatility products are excluded. */
   private final boolean excludeTransVol;

   /** Settings for the columns filtering */
   private final ColumnVisibility  positionFilters = new ColumnVisibility(this);

   /** Settings for the slice (rows) filtering */
   private final FilterSettings  sliceFilters = new FilterSettings(this);

   /** Greek settings */
   private final ProfileSettings  greekSettings = new ProfileSettings(this);

   /** Definition of columns and rows in the underlying OLAP report */
   private RiskMatrixQueryBuilder  slicer = null;

   /** Selected risk scenario */
   private PriceScenario  riskScenario = PriceScenario.EMPTY;

   /** Comma separated list of expires. Used only you explicitly want to apply different expiry filter in Risk Matrix. */
   private String  expiryFilter = null;

   /** If expiries are excluded from OLAP model, and we can have row grouping available. */
   private boolean expiryExcluded = false;

   /** Rows broken down by clearing brokerage, by model and by account. */
   private boolean clearingBrokerageShown = false;
   private boolean modelShown = false;
   private boolean accountShown = false;

   /** Prefix added name of all portfolios. Used in Risk Matrix */
   private String  portfolioPrefix = null;

   /**
    * Construct the profile. All the parameters will be always known at construction time
    * @param category category determines key for storage
    * @param reportId identification of such report in context of account
    * @param miscFlags static filter definitions, if any
    */
   protected Profile(TabCategory category, ReportId reportId, Set<? extends ReportColumnOption> miscFlags)
   {
      super(category, reportId, miscFlags);
      // Read once at construction; the flag set is fixed for the profile's lifetime.
      excludeTransVol = miscFlags.contains(MiscFlag.EXCLUDE_TRANSFORMED_VOLATILITY_PRODUCTS);
   }

   protected abstract String formatFilter(Boolean flag);

   /**
    * @return is excluded trasform volatility
    */
   public boolean isTransVolExcluded()
   {
      return excludeTransVol;
   }

   /**
    * @return true if particular base measure (value for some of the cells) is available in some of the grids
    */
   @Override
   public boolean isMeasureAllowed(RiskMeasure measure)
   {
      // Do not show some measures for some type of accounts/positions
      if (super.isMeasureAllowed(measure))
      {
         switch (measure)
         {
            default:
               return true;

            case Trade:
            // Trade and enable-position columns are hidden in PnL, underlying maturity and risk
            // matrix reports.
            case EnablePosition:
               // Not available in PnL, underlying maturity and risk matrix reports
               return getReportId() != ReportId.PNL && getReportId() != ReportId.MEASURE_UNDERLYING_MATURITY && getReportId() != ReportId.RISK_MATRIX;

            case Var:
               // In what-if-only mode VaR additionally requires what-if; in both modes a slicer
               // measure rules it out.
               if (FeatureFlags.isVarWhatIfOnly())
               {
                  // VaR only in what-if mode, and never together with slicer
                  if (!isWhatIf() || getSliceFilters().hasSlicerMeasure())
                     return false;
               }
               else
               {
                  // Slicer does not support VaR
                  if (getSliceFilters().hasSlicerMeasure())
                     return false;
               }

               // If not displaying contracts, do not show VaR
               if (!getPositionFilters().getContracts())
                  return false;

               // Otherwise VaR is allowed except for PnL, underlying maturity and risk matrix reports
               return getReportId() != ReportId.PNL && getReportId() != ReportId.MEASURE_UNDERLYING_MATURITY && getReportId() != ReportId.RISK_MATRIX;

            case RiskScenarioOptPL:

               // Risk scenario measures depends on having underlying in detail level
               if (!getPositionFilters().getContracts())
                  return false;

               // Even in this case show only while no risk scenario is applied (its kind unset)
               return getRiskScenario() != null && getRiskScenario().isKindUnset();

            case ImpliedVolatilityDim:
            case DeltaDim:
            case GammaDim:
            case VegaDim:
            case ThetaDim:
               // Allow 3D data for plot purposes only
               return getReportId().allowsPlotData();
         }
      }
      else
      {
         return false;
      }
   }

   @Override
   public String getReportName()
   {
      return "Equities";
   }

   /**
    * Append details for this report preset into serialized RiskAgg string
    * @param sb builder to append to
    */
   @Override
   protected void appendDetails(StringBuilder sb)
   {
      if (sliceFilters.getSlicerMeasure() != null)
         sb.append(sliceFilters.getSlicerMeasure().getMeasure(greekSettings.getAggregationMethod(), greekSettings.getSecondaryAggregationMethod(), enabled)).append(",");

      // If we are showing slicer data, list its row hierarchy
      if (hasSlicer())
      {
         sb.append(slicer.getSlicer()).append(",");
      }

      // If there is filter in industry group, emit it; otherwise emit the source selection
      if (positionFilters.getIndustryGroup() && sliceFilters.getIndustryGroup() != null)
      {
         IndustryGroup indGroup = sliceFilters.getIndustryGroup();

         sb.append("[Indu Sector]");
           sb.append(".[All Sectors]").append(".[").append(indGroup.getSector()).append("],");

         if (!indGroup.isAnyGroup())
         {
            sb.append("[Indu Group]");
            sb.append(".[All Groups]").append(".[").append(indGroup.getGroup()).append("],");
         }
         if (!indGroup.isAnySubgroup())
         {
            sb.append("[Indu Subgroup]");
            sb.append(".[All Subgroups]").append(".[").append(indGroup.getSubgroup()).append("],");
         }
      }
      else if (sliceFilters.getSourceFilter() != null)
      {
         Underlying source = sliceFilters.getSource();

         // A source covering all positions filters by underlying contract key, otherwise by the
         // single conid.
         if (source.isAll())
         {
            sb.append("[Underlying]");
            sb.append(".[All Underlyings]").append(".").append(sliceFilters.getContractKey()).append(",");
         }
         else
         {
            // Put selection by source
            sb.append("[Conid].[All Positions]").append(".[").append(source.getConid()).append("],");
         }
      }

      // Exclude/include Transformed Volatility Products
      if (excludeTransVol)
         sb.append("[TransVolProd]").append(".[All].[#null],");

      // Asset type selection
      if (sliceFilters.getAssetType() != null)
         sb.append("[Asset Type]").append(".[All Asset Types]").append(".").append(sliceFilters.getAssetType()).append(",");

      // Add filter for rights
      if (sliceFilters.getRight() != null)
         sb.append("[Right]").append(".[All Rights]").append(".").append(sliceFilters.getRight()).append(",");

      // Exercise style
      if (sliceFilters.getExchangeStyle() != null)
         sb.append("[ExStyle]").append(".[All Styles]").append(".").append(sliceFilters.getExchangeStyle()).append(",");

      // Add risk scenario if needed
      if (riskScenario == null)
         return;
      if (!PriceScenario.EMPTY.equals(riskScenario))
         sb.append("[Risk Scenario]").append(".[All Scenarios]").append(".[").append(riskScenario.getId()).append("],");
   }

   @Override
   protected boolean hasPortfolioFilter()
   {
      // Reports the inverse of isDefaultPortfolio, so the base class applies its own portfolio
      // filter only when this query does not add the prefixed one.
      return !isDefaultPortfolio();
   }

   /**
    * @return true if we are aggregating some of the greeks using NONE setting
    */
   public boolean usesNoGreekAggregation()
   {
      // Java precedence groups this as (Delta or Gamma with primary NONE) or (Vega with secondary
      // NONE); Vega uses the secondary aggregation method, matching appendMeasure.
      return (sliceFilters.getSlicerMeasure() == ProfileSlicer.SlicerMeasure.Delta || sliceFilters.getSlicerMeasure() == ProfileSlicer.SlicerMeasure.Gamma) &&
              greekSettings.getAggregationMethod() == GreekAggregationMethod.NONE ||
             (sliceFilters.getSlicerMeasure() == ProfileSlicer.SlicerMeasure.Vega) &&
              greekSettings.getSecondaryAggregationMethod() == GreekAggregationMethod.NONE;
   }

   /**
    * Get MDX query to fill current matrix.
    *
    * @return query
    */
   @Override
   protected PivotQuery buildQuery()
   {
      PivotQuery query = new PivotQuery();

      // Special version when display into matrix model
      if (hasSlicer())
      {
         query.setColumnSet(slicer.getSecondAxis());
      }
      else
      {
         StringBuilder result = new StringBuilder();
         String measureList = buildMeasureList();

         // With contract breakdown shown no expiry filter is applied; otherwise the combined
         // filter may still be replaced by Messages.applyExpiryOverride.
         String  expiryFilter = positionFilters.getContracts() ? null : Messages.applyExpiryOverride(combinedExpiryFilter());

         if (expiryFilter == null)
         {
            // Query without expire filter
            result.append("(");
            result.append(measureList);
            result.append(")");
         }
         else
         {
            // Use nonempty crossjoin
            result.append("NonEmptyCrossjoin(");
            result.append(measureList);
            result.append(",");
            result.append(expiryFilter);
            result.append(")");
         }

         query.setNonEmpty(false);
         query.setColumnSet(result.toString());

         // Add portfolio filter when needed
         if (isDefaultPortfolio())
         {
            // Both the plain portfolio name and the prefixed name are included, so rows under
            // either naming are kept; this branch only runs when a prefix is set and there is no
            // slicer.
            StringBuilder tmp = new StringBuilder();
            tmp.append("{");
            tmp.append("[Portfolio]").append(".[All Portfolios]").append(".[").append(getPortfolioName()).append("]");
            tmp.append(",");
            tmp.append("[Portfolio]").append(".[All Portfolios]").append(".[").append(portfolioPrefix).append(getPortfolioName()).append("]");
            tmp.append("}");
            query.setColumnSet(Messages.crossjoin(tmp.toString(), query.getColumnSet()));
         }
      }

      return query;
   }

   /**
    * @return filter string to combine expiry filter
    */
   private String combinedExpiryFilter()
   {
      // Expiry filtering belongs to the column set only when expiries are placed in columns.
      if (!greekSettings.isExpiryInColumn())
         return null;

      // Expiry filter in column now - be aware of the columns visibility
      if (!positionFilters.isExpiryAvailable())
         return expiryFilter;

      // With expiry columns visible and no explicit filter, the All Expiry total is shown next to
      // each single expiry.
      return expiryFilter != null ? expiryFilter : "Union({[Expiry].[All Expiry]},[Expiry].[All Expiry].Children)";
   }

   /**
    *
    * @return strike filter
    */
   protected String getStrikeFilter()
   {
         if (greekSettings.isExpiryInColumn())
         {
            // Expiry in columns - show strike only when strike is visible
            return positionFilters.getStrike() ? "[Strike].[All Strikes].Children" : null;
         }
         else if (positionFilters.isExpiryAvailable() && positionFilters.getStrike())
         {
            // Expiry in rows together with strike
            return Messages.crossjoin("[Expiry].[All Expiry].Children", "[Strike].[All Strikes].Children");
         }
         else if (positionFilters.isExpiryAvailable())
         {
            return "[Expiry].[All Expiry].Children";
         }
         else if (positionFilters.getStrike())
         {
            return "[Strike].[All Strikes].Children";
         }

      return null;
   }

   /**
    * @return list of measures used in query
    */
   private String buildMeasureList()
   {
      // Slicer build support just special term
      if (sliceFilters.getSlicerMeasure() != null)
         return "{}";

      final StringBuilder sb = new StringBuilder();

      sb.append("{");

      // Append basic set of measures that are needed for every row
      sb.append("[Measures].[ConId]").append(",");
      sb.append("[Measures].[ComboLeg]").append(",");
      // The drill-through measure is always requested for enabled reports, and for others only
      // when the enable-position column is visible.
      if (!enabled && isMeasureVisible(RiskMeasure.EnablePosition))
      {
         // We need to know if we can drill-through on unenabled position.
         sb.append("[Measures].[CanDrillThroughHack]").append(",");
      }
      else if (enabled)
      {
         sb.append("[Measures].[CanDrillThroughHack]").append(",");
      }


      appendMeasures(sb);

      // Add frozen price raw measure used to determine frozen price checkbox
      sb.append("[Measures].[FrozenPrice RAW]").append(",");

      // Add price type used to render price highlight
      if (FeatureFlags.PRICE_TYPE_DEBUG)
         sb.append("[Measures].[PriceType DEBUG]").append(",");
      // This is the last item so the set closes without a trailing comma; every measure added
      // before it ends with ",".
      sb.append("[Measures].[PriceType RAW]");

      sb.append("}");

      return sb.toString();
   }

   /**
    * Add single requested measure into query
    * @param sb query to append to
    * @param measure single measure to append
    */
   @Override
   protected void appendMeasure(StringBuilder sb, RiskMeasure measure)
   {
      switch (measure)
      {
         case Trade:
            // We want deal number calculated measure to be plugged in position grid
            sb.append("[Measures].[Trade]").append(",");
            break;

         case EnablePosition:
            sb.append("[Measures].[Enabled]").append(",");
            break;

         case Position:
            sb.append("[Measures].[Size RAW]").append(",");
            sb.append("[Measures].[Size]").append(",");
            break;

         case Delta:
            if (enabled)
            {
               sb.append("[Measures].[Delta RAW Is NaN]").append(",");
               sb.append(RiskNavConstants.getDeltaRawMeasure(greekSettings.getAggregationMethod())).append(",");
            }
            else
               sb.append(RiskNavConstants.getDeltaMeasure(greekSettings.getAggregationMethod())).append(",");
            break;

         case Gamma:
            if (enabled)
            {
               sb.append("[Measures].[Gamma RAW Is NaN]").append(",");
               sb.append(RiskNavConstants.getGammaRawMeasure(greekSettings.getAggregationMethod())).append(",");
            }
            else
               sb.append(RiskNavConstants.getGammaMeasure(greekSettings.getAggregationMethod())).append(",");
            break;

         case Hedge:
            // The hedge measure is only meaningful with contract breakdown.
            if (positionFilters.getContracts())
               sb.append("[Measures].[Hedge]").append(",");
            break;

         case RiskScenarioPrice:
            sb.append("[Measures].[UnderPrice RAW]").append(",");
            sb.append("[Measures].[UnderPrice]").append(",");
            break;

         case TrackerFactor:
            sb.append("[Measures].[TrackerFactor]").append(",");
            break;

         case PrimaryUnderPrice:
            sb.append("[Measures].[PrimaryUnderPrice RAW]").append(",");
            sb.append("[Measures].[PrimaryUnderPrice]").append(",");
            break;

         case Var:
            // The VaR holder (each underlying's worst case) when VaR is allowed and no risk scenario is applied.
            if (isMeasureAllowed(RiskMeasure.Var) && riskScenario.isKindUnset())
               sb.append("[Measures].[VARHolder]").append(",");
            break;

         case Vega:
         case RiskScenarioImplVol:
            if (enabled)
               sb.append(measure.getIsNaNMeasure()).append(",");

            //Special treatment for VEGA measures
            sb.append(VegaMdxBuilder.getMdxMeasureName(measure, greekSettings.getSecondaryAggregationMethod(), enabled)).append(",");
            break;

         case BaseBid:
            if (FeatureFlags.showExtendedColumns())
               sb.append(measure.getBasicOlapMeasure(enabled)).append(",");
            break;

         // Pull the rest of single measures
         default:
            for (String singleMeasure: measure.getColumnMeasures(enabled))
               sb.append(singleMeasure).append(",");
            break;
      }

      // Additional implied volatility measures when enabled
      if (measure == RiskMeasure.ImpliedVolatility && Messages.isFormulaMeasuresEnabled())
      {
         sb.append("[Measures].[Pure ImplVol]").append(",");
         sb.append("[Measures].[OptImplVol RAW]").append(",");
      }
   }

   @Override
   protected final void writeExtra(Properties props)
   {
      LogWriter.Debug(this,"Export profile", getReportKey());

      // Save position filters and slice filters
      positionFilters.store(props);
      sliceFilters.store(props);

      // Store how columns are shifted.
      props.put("CWB", getPivotOptions().getColumnWidthBase());
   }

   @Override
   protected final void readExtra(Properties props) throws OlapException
   {
      LogWriter.Debug(this,"Import profile", getReportKey(), props.containsKey("ADVANCED"));

      // Load preset properties
      positionFilters.load(props);
      // The risk matrix always forces contract breakdown on, whatever the stored settings say.
      if (ReportId.RISK_MATRIX.equals(getReportId()))
         positionFilters.setContracts(true);
      sliceFilters.load(props);

      // We need to load column width base
      PivotOptions options = getPivotOptions();

      // Column width base is optional; missing stored values leave the current options untouched.
      String base = props.getProperty("CWB");
      if (base != null)
         options.setColumnWidthBase(base);

      // If reading old config, turn on multi-account
      if (getVersion() < 1)
      {
         if (isMultiAccount())
            setAllowMultiAccount(true);
      }
   }

   @Override
   protected void applyState(Properties props) throws OlapException
   {
      // Validate greek settings
      greekSettings.loadProperties(props);
      // Settings with no ordered measures are rejected, since buildQuery would have nothing to
      // show.
      if (getMeasureOrder().isEmpty())
         throw new OlapException();
   }

   public PriceScenario getRiskScenario()
   {
      return riskScenario;
   }

   public void setRiskScenario(PriceScenario riskScenario)
   {
      this.riskScenario = riskScenario;
   }

   /**
    * @return slicer filter to build rows on top-right matrix
    */
   public RiskMatrixQueryBuilder getSlicer()
   {
      return slicer;
   }

   /**
    * @return true if slicer filter is defined
    */
   public boolean hasSlicer()
   {
      return slicer != null;
   }

   /**
    * @return true for the PnL report
    */
   public boolean isPnl()
   {
      return getReportId() == ReportId.PNL;
   }

   /**
    * @return greek settings
    */
   public ProfileSettings getGreekSettings()
   {
      return greekSettings;
   }

   /**
    * @return position filters
    */
   public ColumnVisibility getPositionFilters()
   {
      return positionFilters;
   }

   /**
    * @return slice filters
    */
   public FilterSettings getSliceFilters()
   {
      return sliceFilters;
   }

   protected void setSlicer(RiskMatrixQueryBuilder slicer)
   {
      this.slicer = slicer;
      // The builder is linked back to this profile, so slicer must not be null here.
      slicer.setProfile(this);
   }

   /**
    * Set list of expiries which should be context of the report.
    *
    * @param excluded true if expiries are excluded
    * @param expiries expiries to filter by
    */
   public void setExpiries(boolean excluded, List<String> expiries)
   {
      // Clean previous settings
      expiryFilter = null;

      this.expiryExcluded = excluded;

      // Excluding expiries also enables row grouping through supportsRowGroup, and no expiry
      // filter is built in that case.
      if (excluded || expiries == null || expiries.size() == 0)
      {
         markChanged();
         return;
      }

      // Put <Total> node as explicit expire and at the same time null values to cover also spot ..
      boolean total = false;

      StringBuilder sb = new StringBuilder();
      ArrayList<String> expVals = new ArrayList<String>();
      for (String e: expiries)
      {
         // A null entry is treated the same as the total label; it sets the flag and skips
         // sb.setLength, which is fine because sb is only filled in the expiry branch.
         if (e == null || RiskNavConstants.totalLabel.equals(e))
         {
            total = true;
            continue;
         }
         else if (RiskNavConstants.spotLabel.equals(e))
            expVals.add("[Expiry].[All Expiry].[#null]");
         else
            expVals.add(sb.append("[Expiry].[All Expiry].[").append(e).append("]").toString());

         sb.setLength(0);
      }

      // Only the total selected - no filter
      if (total && expiries.size() <= 1)
      {
         markChanged();
         return;
      }

      if (total)
         expVals.add("[Expiry].[All Expiry]");

      // Put together full comma separated string
      expiryFilter = joinSet(expVals);

      markChanged();
   }


   /**
    * @return expiry filter for this report
    */
   public String getExpiryFilter()
   {
      return expiryFilter;
   }

   /**
    * Add crossjoin of passed property to available expiry filter
    * @param append a MDX expression to append
    * @return resulting MDX filter
    */
   protected String crossjoinExpiry(String append)
   {
      String result = getExpiryFilter();
      // getExpiryFilter is read again inside the expression; it returns the same field, so the
      // result equals crossjoining result with append.
      if (result != null)
         result = "Crossjoin( " + getExpiryFilter() + "," + append + ")";
      else
         result = append;
      return result;
   }


   /** @return comma separated set of items */
   private static String joinSet(ArrayList<String> names)
   {
      final StringBuilder sb = new StringBuilder();
      sb.append("{");
      for (String s : names)
         sb.append(s).append(", ");
      // Trims the trailing ", " left by the loop; with an empty list this would cut the opening
      // brace, so callers must pass at least one item (setExpiries only reaches here with a
      // non-total expiry or a total plus others).
      sb.setLength(sb.length() - 2);
      sb.append("}");
      return sb.toString();
   }

   public String getPortfolioPrefix()
   {
      return portfolioPrefix;
   }

   /**
    * Set prefix for this report. sub-account visibility in account filter of this
    * profile will be in pre-pended by this string
    */
   public void setPortfolioPrefix(String portfolioPrefix)
   {
      this.portfolioPrefix = portfolioPrefix;

      // Refresh account filter
      updateFilterQuery();
      updateColumnQuery();
   }

   /**
    * We support row grouping only in case we exclude expiries.
    */
   @Override
   protected boolean supportsRowGroup()
   {
      return expiryExcluded;
   }

   /**
    * @return true if there is any portfolio used as filter or grouping
    */
   public boolean isDefaultPortfolio()
   {
      // A slicer builds its own columns, so the portfolio crossjoin is never used together with
      // it.
      return this.portfolioPrefix != null && !hasSlicer();
   }

   @Override
   public boolean supportsCustomization()
   {
      return positionFilters.getContracts();
   }

   /**
    * @return true if report want to slice rows and columns by some dimensions
    */
   public static boolean needsSlicing(Profile profile)
   {
      if (profile == null)
         return false;

      // UL breakdown
      if (profile.getPositionFilters().getContracts())
         return true;
      // Description
      if (profile.getPositionFilters().getDescription())
         return true;
      // Asset type
      if (profile.getPositionFilters().getAssetType() && profile.getPositionFilters().isExpiryAvailable()&& profile.getPositionFilters().getRight() && profile.getPositionFilters().getStrike())
         return true;
      if (profile.isPnl())
         return true;

      return false;
   }

   /** @inheritDoc */
   @Override
   protected List<RiskMeasure> getDefaultMeasures()
   {
      return MeasureRegistry.getProfileMeasures();
   }

   // ===== the names the other part's callers use =====

   /** Called by the profile's settings when one of them changed. */
   public void notifyChanged()
   {
      markChanged();
   }

   public void fireSettingsChanged()
   {
      markChanged();
   }

   public FilterSettings getSelection()
   {
      return sliceFilters;
   }

   public FilterSettings getFilterSettings()
   {
      return sliceFilters;
   }

   public FilterSettings getFilter()
   {
      return sliceFilters;
   }

   public ColumnVisibility getColumnSettings()
   {
      return positionFilters;
   }

   public ColumnVisibility getExpiryStrikeFilter()
   {
      return positionFilters;
   }

   public ColumnVisibility getColumnVisibility()
   {
      return positionFilters;
   }

   public ProfileSettings getGreekAggregation()
   {
      return greekSettings;
   }

   public boolean hasSubProfile()
   {
      return hasSlicer();
   }

   public RiskMatrixQueryBuilder getSubProfile()
   {
      return getSlicer();
   }

   public static boolean hasAnyFilter(Profile profile)
   {
      return needsSlicing(profile);
   }

   /** The filter bar's position row: the profile's position filters break it down (as its 002 twin reads needsSlicing). */
   public static boolean supportsPositionFilter(Profile profile)
   {
      return needsSlicing(profile);
   }

   protected String crossjoinWith(String append)
   {
      return crossjoinExpiry(append);
   }

   public void setPortfolioName(String portfolioPrefix)
   {
      setPortfolioPrefix(portfolioPrefix);
   }

   public boolean hasCustomPortfolio()
   {
      return isDefaultPortfolio();
   }

   public boolean isClearingBrokerageShown()
   {
      return clearingBrokerageShown;
   }

   public void setClearingBrokerageShown(boolean shown)
   {
      if (shown == clearingBrokerageShown)
         return;
      clearingBrokerageShown = shown;
      markChanged();
   }

   public boolean isModelShown()
   {
      return modelShown;
   }

   public void setModelShown(boolean shown)
   {
      if (shown == modelShown)
         return;
      modelShown = shown;
      markChanged();
   }

   public boolean isAccountShown()
   {
      return accountShown;
   }

   public void setAccountShown(boolean shown)
   {
      if (shown == accountShown)
         return;
      accountShown = shown;
      markChanged();
   }

   public boolean isClearingBrokerage()
   {
      return isClearingBrokerageShown();
   }

   public void setClearingBrokerage(boolean shown)
   {
      setClearingBrokerageShown(shown);
   }

   public boolean hasClearing()
   {
      return isClearingBrokerageShown();
   }

   public boolean isModel()
   {
      return isModelShown();
   }

   public void setModel(boolean shown)
   {
      setModelShown(shown);
   }

   public boolean hasModel()
   {
      return isModelShown();
   }

   public boolean isAccount()
   {
      return isAccountShown();
   }

   public void setAccount(boolean shown)
   {
      setAccountShown(shown);
   }

   public boolean hasAccounts()
   {
      return isAccountShown();
   }

   /** @return depth the contracts expand to under a selected underlying: six levels, as the PnL report drills in */
   protected int getContractDepth()
   {
      return 6;
   }

   /** @return true if rows are broken down by clearing brokerage, model or account */
   public boolean hasEnabledRowColumn()
   {
      return clearingBrokerageShown || modelShown || accountShown;
   }

   /** The MDX set of the given members, e.g. {[Primary].[All]}. */
   protected static String memberSet(String members)
   {
      return Messages.toSet(members);
   }

   protected static String toSet(String members)
   {
      return Messages.toSet(members);
   }

   public ColumnVisibility getOptions()
   {
      return positionFilters;
   }

   public ColumnVisibility getDisplayOptions()
   {
      return positionFilters;
   }

   public TabCategory getCategory()
   {
      return getTabCategory();
   }

   public boolean hasClearingFilter()
   {
      return isClearingBrokerageShown();
   }

   public boolean isClearingSelected()
   {
      return isClearingBrokerageShown();
   }

   public boolean needsClearingHierarchy()
   {
      return isClearingBrokerageShown();
   }

   public boolean hasModelFilter()
   {
      return isModelShown();
   }

   public boolean isModelSelected()
   {
      return isModelShown();
   }

   public boolean needsModelHierarchy()
   {
      return isModelShown();
   }

   public boolean hasAccountFilter()
   {
      return isAccountShown();
   }

   public boolean isAccountSelected()
   {
      return isAccountShown();
   }

   public boolean needsAccountHierarchy()
   {
      return isAccountShown();
   }

   public boolean hasLongShortFilter()
   {
      return isLongShort();
   }

   public boolean isLongShortSelected()
   {
      return isLongShort();
   }

   public boolean needsLongShortHierarchy()
   {
      return isLongShort();
   }

   public boolean hasStrategyFilter()
   {
      return hasStrategy();
   }

   public boolean isStrategySelected()
   {
      return hasStrategy();
   }

   public boolean needsStrategyHierarchy()
   {
      return hasStrategy();
   }

   /** A measure is enabled when it is allowed and shown. */
   public boolean isMeasureEnabled(RiskMeasure measure)
   {
      return isMeasureVisible(measure);
   }

   /** Position sizes (and costs) are edited in the grid of a what-if report. */
   public boolean isPositionSizeEnabled()
   {
      return isWhatIf();
   }

   /** The slicer (WHERE clause) follows the changed filter settings. */
   public void refreshFilterState()
   {
      updateFilterQuery();
   }

   /** The rows follow the changed expiry selection. */
   public void refreshExpiryState()
   {
      updateRowQuery();
   }

   /** The rows follow the changed underlying of the slice filters. */
   public void refreshSliceState()
   {
      updateRowQuery();
   }
}
