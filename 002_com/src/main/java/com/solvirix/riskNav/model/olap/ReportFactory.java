/*
 * Builds the report object for a tab category and report id, or returns null when the pair is not
 * handled. createReport copies the caller's column options and turns on FIRST_ROW_FIXABLE. Each
 * category and report case then adds dimensions and flags, and position, portfolio and matrix
 * style views remove FIRST_ROW_FIXABLE again. The options go into a BondReport, a
 * category-specific report, or a Profile made by createProfile. createProfile has
 * createProfileByCategory pick the Profile subclass, copies the option set into the profile's
 * filters, applies the personality and refreshes queries. Every non-null report then gets its
 * configuration name and is initialized, in that order.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * A factory for creating Report objects.
 */
class ReportFactory
{
   /**
    * Creates a Report of the appropriate type.
    * @param configurationName configuration overrides
    * @param tabCategory category
    * @param tp currently executing personality
    * @param reportId which report
    * @param colSettings column options
    * 
    * @return new report, or null if the report ID is not handled
    */
   public static Report createReport(String configurationName, TabCategory tabCategory, TraderPersonality tp,
                                     ReportId reportId, Set<? extends ReportColumnOption> colSettings)
   {
      // VAR_REPORT and PF_STATS return null at once, before any options are built and without the
      // error log written for other unhandled pairs.
      if (reportId == ReportId.VAR_REPORT)
      {
         return null;
      }
      if (reportId == ReportId.PF_STATS)
      {
         return null;
      }
      // Copy the incoming settings before we manipulate.
      Set<ReportColumnOption> colOpts = new HashSet<ReportColumnOption>(colSettings);
      // FIRST_ROW_FIXABLE starts on for every report, so cases that leave it alone keep it. A null
      // colSettings makes the HashSet copy throw a NullPointerException.
      colOpts.add(MiscFlag.FIRST_ROW_FIXABLE);
      // Stays null for any category and id pair that no case below matches, which sends control to
      // the error log at the end.
      Report report = null;

      // Switching on a null enum throws a NullPointerException, so tabCategory must not be null.
      switch (tabCategory)
      {
      // Every handled Bond id builds a BondReport directly rather than a Profile, so
      // createProfile's filter copying does not run for bonds.
      case Bond:
         switch (reportId)
         {
         // Bond position rows break the hierarchy on sort and drop FIRST_ROW_FIXABLE, but gain no
         // extra dimensions.
         case RISK_BY_POSITION:
            colOpts.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = new BondReport(reportId, tp, colOpts);
            break;
         case RISK_BY_ISSUER:
            // The remaining Bond views all add COMPACT_CONTRACT, and all except RISK_BY_ISSUER add
            // one grouping dimension.
            colOpts.add(Dimension.COMPACT_CONTRACT);
            report = new BondReport(reportId, tp, colOpts);
            break;
         case RISK_BY_INDUSTRY:
            colOpts.add(Dimension.INDUSTRY);
            colOpts.add(Dimension.COMPACT_CONTRACT);
            report = new BondReport(reportId, tp, colOpts);
            break;
         case RISK_BY_STATE:
            colOpts.add(Dimension.COMPACT_CONTRACT);
            colOpts.add(Dimension.MUNI_STATE);
            report = new BondReport(reportId, tp, colOpts);
            break;
         case RISK_BY_COUNTRY:
            colOpts.add(Dimension.COMPACT_CONTRACT);
            colOpts.add(Dimension.COUNTRY);
            report = new BondReport(reportId, tp, colOpts);
            break;
         // Other Bond ids, for example PORTFOLIO or PNL, leave report null and are logged as
         // unhandled.
         default:
            break;
         }
         break;
      case Equity:
         switch (reportId)
         {
         // The position view adds the per-contract dimensions that createProfile turns into shown
         // expiry, strike, right and asset type columns.
         case RISK_BY_POSITION:
            colOpts.add(Dimension.EXPIRY);
            colOpts.add(Dimension.STRIKE);
            colOpts.add(Dimension.RIGHT);
            colOpts.add(Dimension.ASSET_TYPE);
            colOpts.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
            colOpts.add(MiscFlag.EXCLUDE_TRANSFORMED_VOLATILITY_PRODUCTS);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            // createProfile reads these options back, so what is shown depends on the set as it
            // stands at this call.
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_INDUSTRY:
            colOpts.add(Dimension.CONTRACTS);
            colOpts.add(Dimension.INDUSTRY);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_COUNTRY:
            colOpts.add(Dimension.CONTRACTS);
            colOpts.add(Dimension.COUNTRY);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PORTFOLIO:
            colOpts.add(Dimension.DESCRIPTION);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case MEASURE_UNDERLYING_MATURITY:
            colOpts.add(Dimension.EXPIRY);
            // createProfile reads IN_COLUMN_EXPIRY into the greek settings; it is added only for
            // this Equity view.
            colOpts.add(ProfileColumn.Flag.IN_COLUMN_EXPIRY);
            colOpts.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         // The braces scope the local profile, which needs extra setup that the other cases skip.
         case RISK_MATRIX:
         {
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            colOpts.add(Dimension.CONTRACTS);
            // createProfile has already applied the personality and refreshed queries, so the
            // slicer settings below replace what that first refresh used.
            Profile profile = createProfile(tabCategory, reportId, tp, colOpts);
            profile.setSlicer(new RiskMatrixQueryBuilder());
            profile.getSliceFilters().setSlicerMeasure(ProfileSlicer.SlicerMeasure.PnL);
            profile.setRiskScenario((PriceScenario) null);
            // refresh runs after the slicer, slicer measure and risk scenario are set, so it uses
            // PnL slicing and no risk scenario.
            profile.refresh();
            report = profile;
            break;
         }
         case PLOT_DATA_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PNL:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         default:
            break;
         }
         break;
      // Forex, MoneyMarket and Commodity share one set of cases. createProfileByCategory still
      // builds the profile subclass that matches each of them.
      case Forex:
      case MoneyMarket:
      case Commodity:
         switch (reportId)
         {
         // Same options as the Equity position view.
         case RISK_BY_POSITION:
            colOpts.add(Dimension.EXPIRY);
            colOpts.add(Dimension.STRIKE);
            colOpts.add(Dimension.RIGHT);
            colOpts.add(Dimension.ASSET_TYPE);
            colOpts.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
            colOpts.add(MiscFlag.EXCLUDE_TRANSFORMED_VOLATILITY_PRODUCTS);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PORTFOLIO:
            colOpts.add(Dimension.DESCRIPTION);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PLOT_DATA_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PNL:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         default:
            break;
         }
         break;
      // Unlike Equity, the position view adds knock-out, marketing name, rebate and issuer columns
      // and does not set BREAK_HIERARCHY_ON_SORT.
      case VolatilityProducts:
         switch (reportId)
         {
         case RISK_BY_POSITION:
            colOpts.add(Dimension.EXPIRY);
            colOpts.add(Dimension.STRIKE);
            colOpts.add(Dimension.RIGHT);
            colOpts.add(Dimension.ASSET_TYPE);
            colOpts.add(Dimension.KNOCK_OUT);
            colOpts.add(Dimension.MARKETING_NAME);
            colOpts.add(Dimension.REBATE);
            colOpts.add(Dimension.ISSUER);
            colOpts.add(MiscFlag.EXCLUDE_TRANSFORMED_VOLATILITY_PRODUCTS);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_INDUSTRY:
            colOpts.add(Dimension.CONTRACTS);
            colOpts.add(Dimension.INDUSTRY);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PORTFOLIO:
            colOpts.add(Dimension.DESCRIPTION);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         // RISK_BY_UNDERLYING falls through to PLOT_DATA_BY_UNDERLYING, so both add only
         // CONTRACTS.
         case RISK_BY_UNDERLYING:
         case PLOT_DATA_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         default:
            break;
         }
         break;
      // Structured products match the volatility cases except that the position view keeps
      // transformed volatility products and the plot view also adds strike, right and asset type.
      case StructuredProducts:
         switch (reportId)
         {
         case RISK_BY_POSITION:
            colOpts.add(Dimension.EXPIRY);
            colOpts.add(Dimension.STRIKE);
            colOpts.add(Dimension.RIGHT);
            colOpts.add(Dimension.ASSET_TYPE);
            colOpts.add(Dimension.KNOCK_OUT);
            colOpts.add(Dimension.MARKETING_NAME);
            colOpts.add(Dimension.REBATE);
            colOpts.add(Dimension.ISSUER);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_INDUSTRY:
            colOpts.add(Dimension.CONTRACTS);
            colOpts.add(Dimension.INDUSTRY);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PORTFOLIO:
            colOpts.add(Dimension.DESCRIPTION);
            colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case RISK_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         case PLOT_DATA_BY_UNDERLYING:
            colOpts.add(Dimension.CONTRACTS);
            colOpts.add(Dimension.STRIKE);
            colOpts.add(Dimension.RIGHT);
            colOpts.add(Dimension.ASSET_TYPE);
            report = createProfile(tabCategory, reportId, tp, colOpts);
            break;
         default:
            break;
         }
         break;

      // Any report id is accepted here and passed to the constructor. FIRST_ROW_FIXABLE is removed
      // for every one of them.
      case MarginSensitivity:
         colOpts.remove(MiscFlag.FIRST_ROW_FIXABLE);
         report = new MarginSensitivityReport(colOpts, reportId, tp);
         break;

      // PnL, VAR and MarginNotes ignore reportId and keep FIRST_ROW_FIXABLE. VarCubeReport sets
      // its own id, ODM_VAR_SUMMARY.
      case PnL:
         report = new PnLReport(tp, colOpts);
         break;
         
      case VAR:
         report = new VarCubeReport(tp, colOpts);
         break;
         
      case MarginNotes:
         report = new MarginScenarioReport(tp, colOpts);
         break;
         
      // Categories without a case leave report null.
      default:
         break;
      }

      // The log records the personality, category, id and configuration name so the unmatched pair
      // can be identified. null is returned.
      if (report == null)
      {
         LogWriter.Error(ReportFactory.class, "Unhandled report ID", tp, tabCategory, reportId, configurationName);
         return report;
      }

      // The configuration name is set before initialize, so it is in place when initialize runs.
      report.setConfigurationName(configurationName);
      report.initialize();

      return report;
   }

   /**
    * Build a Profile for the category and copy the column settings onto it.
    * 
    * @param tabCategory category
    * @param reportId which named report
    * @param tp currently executing personality
    * @param colOpts column overrides
    * @return new Profile
    */
   static Profile createProfile(TabCategory tabCategory, ReportId reportId, TraderPersonality tp, Set<? extends ReportColumnOption> colOpts)
   {
      // This returns null for categories other than Equity, Commodity, MoneyMarket, Forex,
      // VolatilityProducts and StructuredProducts, and the calls that follow would then throw a
      // NullPointerException. createReport only calls this for those six.
      Profile profile = createProfileByCategory(tabCategory, reportId, colOpts);
      
      // Copy column settings
      profile.getGreekSettings().setInColumnExpiry(colOpts.contains(ProfileColumn.Flag.IN_COLUMN_EXPIRY));
      // Each show flag is true only if the matching Dimension is in colOpts, so absent options
      // switch columns off. For example, Equity RISK_BY_UNDERLYING with an empty caller set shows
      // contracts and hides description, expiry, strike and the rest.
      profile.getPositionFilters().setShowContracts(colOpts.contains(Dimension.CONTRACTS));
      profile.getPositionFilters().setShowDescription(colOpts.contains(Dimension.DESCRIPTION));
      profile.getPositionFilters().setShowExpiry(colOpts.contains(Dimension.EXPIRY));
      profile.getPositionFilters().setShowStrike(colOpts.contains(Dimension.STRIKE));
      profile.getPositionFilters().setShowRight(colOpts.contains(Dimension.RIGHT));
      profile.getPositionFilters().setShowAssetType(colOpts.contains(Dimension.ASSET_TYPE));
      profile.getPositionFilters().setShowIndustry(colOpts.contains(Dimension.INDUSTRY));
      profile.getPositionFilters().setShowCountry(colOpts.contains(Dimension.COUNTRY));
      profile.getPositionFilters().setShowKnockOut(colOpts.contains(Dimension.KNOCK_OUT));
      profile.getPositionFilters().setShowMarketingName(colOpts.contains(Dimension.MARKETING_NAME));
      profile.getPositionFilters().setShowRebate(colOpts.contains(Dimension.REBATE));
      profile.getPositionFilters().setShowIssuer(colOpts.contains(Dimension.ISSUER));
      
      // Asset type, right and industry group slice filters are cleared whatever the options hold.
      profile.getSliceFilters().setAssetType( (String) null);
      profile.getSliceFilters().setRight( (String) null);
      profile.getSliceFilters().setIndustryGroup(null);

      // Apply the trader personality setting.
      profile.applyPersonality(tp, colOpts);

      // Apply it
      profile.refreshQueries();

      // The profile returned has already had refreshQueries called. RISK_MATRIX refreshes again
      // after changing its slicer.
      return profile;
   }

   /**
    * Build the Profile subclass that matches the tab category.
    * 
    * @param tabCategory category
    * @param reportId which named report
    * @param colOpts column overrides
    * 
    * @return new Profile, or null if the category has none
    */
   private static Profile createProfileByCategory(TabCategory tabCategory, ReportId reportId, Set<? extends ReportColumnOption> colOpts)
   {
      // Stays null for categories with no Profile subclass below.
      Profile profile = null;

      // Each case passes the same reportId and options to the subclass constructor; createProfile
      // copies the settings onto the result afterwards.
      switch (tabCategory)
      {
      case Commodity:
         profile = new CommodityProfile(reportId, colOpts);
         break;
      case Equity:
         profile = new EquityProfile(reportId, colOpts);
         break;
      case MoneyMarket:
         profile = new MoneyMarketProfile(reportId, colOpts);
         break;
      case Forex:
         profile = new ForexProfile(reportId, colOpts);
         break;
      case VolatilityProducts:
         profile = new VolatilityProfile(reportId, colOpts);
         break;
      case StructuredProducts:
         profile = new StructuredProductProfile(reportId, colOpts);
         break;
      // Bond, MarginSensitivity, PnL, VAR, MarginNotes and any other category fall here and get
      // null.
      default:
         break;
      }

      return profile;
   }
}
