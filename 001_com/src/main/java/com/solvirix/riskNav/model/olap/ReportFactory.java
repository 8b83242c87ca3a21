/*
 * Builds the report object for a tab category and report id. create copies the caller's flags and
 * adds FIRST_ROW_FIXABLE by default. Each category and id branch then adds or removes dimension
 * and misc flags and builds a BondReport, a Profile through createProfile, or a risk matrix, PnL
 * or VaR summary report. createProfile picks the concrete Profile subclass through
 * newProfileForCategory, turns each dimension flag into a show setting on the expiry/strike
 * filter, clears the selection, applies the personality and refreshes the queries. A combination
 * with no branch yields null and is logged; otherwise the portfolio is set and the dirty state is
 * cleared before returning.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides static method for creating Reports
 *
 */
class ReportFactory {
  
  /**
   * Factory method for creating reports
   * @param portfolio the portfolio the report is set to
   * @param category a valid tab category
   * @param id an id of a report that is compatible with the category
   * @param personality customers personality; must NOT be null
   * @param initialFlags the initial flags; the report gets a copy of them
   * @return the new Report, or null if the id is not handled
   */
  public static Report create(final String portfolio, final TabCategory category, final  TraderPersonality personality, final ReportId id, final Set<? extends ReportColumnOption> initialFlags) {
    // Only whether this array is null is used in this method: it decides on the lines below
    // whether PF_STATS is rejected.
    RiskNavConstants[] selectedMeasures = RiskMeasure.getConstants();
    
    // VAR_REPORT is rejected before any flags are built, so it returns null without reaching the
    // log call at the end.
    if (id == ReportId.VAR_REPORT) return null;
    // PF_STATS returns null only when the measure constants array is non-null; when it is null,
    // PF_STATS goes on into the category switch.
    if (selectedMeasures != null && id == ReportId.PF_STATS) return null;

    // Copying into a new HashSet lets the branches add and remove flags without touching the
    // caller's set, and duplicates in initialFlags collapse to one entry; a null initialFlags
    // makes this constructor throw NullPointerException.
    final Set<ReportColumnOption> flags = new HashSet<ReportColumnOption>(initialFlags);
    // On by default; branches such as STANDARD_BASE, NET_BY_CONTRACT, EXPIRY_REPORT,
    // EXTERNAL_LIQUIDATION and RISK_MATRIX remove it again, while PNL_CUBE and VAR keep it.
    flags.add(MiscFlag.FIRST_ROW_FIXABLE);

    // Stays null when no branch matches, which is what the check after the switch relies on.
    Report result = null;

    // Outer switch on category, inner switch on id; an id without a case in its category reaches
    // that inner default and leaves result null.
    switch (category) {
    // Bond reports are built directly as BondReport, so their flags reach only the BondReport
    // constructor and not the filter settings that createProfile applies.
    case BOND:
      switch (id) {
      case STANDARD_BASE:
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = new BondReport(id, personality, flags);
      break;
      case OPTIONS_ONLY:
        flags.add(Dimension.COMPACT_CONTRACT);
        result = new BondReport(id, personality, flags);
      break;
      case RISK_BUCKET_REPORT:
        flags.add(Dimension.INDUSTRY);
        flags.add(Dimension.COMPACT_CONTRACT);
        result = new BondReport(id, personality, flags);
      break;
      case MARGIN_SENSITIVITIES:
        flags.add(Dimension.COMPACT_CONTRACT);
        flags.add(Dimension.MUNI_STATE);
        result = new BondReport(id, personality, flags);
      break;
      case COUNTRY_REPORT:
        flags.add(Dimension.COMPACT_CONTRACT);
        flags.add(Dimension.COUNTRY);
        result = new BondReport(id, personality, flags);
      break;
      default: break;
      }
    break;

    // Example: EQUITY with RISK_BUCKET_REPORT and empty initialFlags ends with {FIRST_ROW_FIXABLE,
    // CONTRACTS, INDUSTRY}, so createProfile turns on showContracts and showIndustry and turns off
    // every other show setting.
    case EQUITY:
      switch (id) {
      case STANDARD_BASE:
        flags.add(Dimension.EXPIRY);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case RISK_BUCKET_REPORT:
        flags.add(Dimension.CONTRACTS);
        flags.add(Dimension.INDUSTRY);
        result = createProfile(category, id, personality, flags);
      break;
      case COUNTRY_REPORT:
        flags.add(Dimension.CONTRACTS);
        flags.add(Dimension.COUNTRY);
        result = createProfile(category, id, personality, flags);
      break;
      case NET_BY_CONTRACT:
        flags.add(Dimension.DESCRIPTION);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case GROSS_BY_CONTRACT:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case EXPIRY_REPORT:
        flags.add(Dimension.EXPIRY);
        // Only this branch adds IN_COLUMN_EXPIRY, which createProfile reads to set the greek
        // aggregation's in-column expiry mode.
        flags.add(ProfileColumn.Flag.IN_COLUMN_EXPIRY);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      // The braces scope the local profile; it is first built like the other profiles, then given
      // a RiskMatrixQueryBuilder sub-profile, the PnL measure and no risk scenario, and
      // applySelection is called after all three changes.
      case EXTERNAL_LIQUIDATION: {
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        final Profile profile = createProfile(category, id, personality, flags);
        profile.setSubProfile(new RiskMatrixQueryBuilder());
        profile.getSelection().setMeasure(ProfileSlicer.SlicerMeasure.PnL);
        profile.setRiskScenario(null);
        profile.applySelection();
        result = profile;
      }
      break;
      case LIVE_REVAL:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL_GREEKS:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      default: break;
      }
    break;
      
    // EQUITY2 gives its ids the same flags as EQUITY but gets an EquityProfile2 from
    // newProfileForCategory; RISK_BUCKET_REPORT, COUNTRY_REPORT, EXPIRY_REPORT and
    // EXTERNAL_LIQUIDATION have no case here and give null.
    case EQUITY2:
      switch (id) {
      case STANDARD_BASE: 
        flags.add(Dimension.EXPIRY);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case NET_BY_CONTRACT:
        flags.add(Dimension.DESCRIPTION);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case GROSS_BY_CONTRACT:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL_GREEKS:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      default: break;
      }
    break;
  
    case FOREX:
      switch (id) {
      case STANDARD_BASE: 
        flags.add(Dimension.EXPIRY);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      // Unlike EQUITY, EQUITY2 and COMMODITIES, this NET_BY_CONTRACT branch does not add
      // BREAK_HIERARCHY_ON_SORT.
      case NET_BY_CONTRACT:
        flags.add(Dimension.DESCRIPTION);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case GROSS_BY_CONTRACT:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL_GREEKS:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      default: break;
      }
    break;

    case COMMODITIES:
      switch (id) {
      case STANDARD_BASE: 
        flags.add(Dimension.EXPIRY);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case NET_BY_CONTRACT:
        flags.add(Dimension.DESCRIPTION);
        flags.add(MiscFlag.BREAK_HIERARCHY_ON_SORT);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case GROSS_BY_CONTRACT:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL_GREEKS:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      default: break;
      }
    break;

    // MONEY_MARKET's STANDARD_BASE adds knock-out, marketing name, rebate and issuer dimensions
    // and no BREAK_HIERARCHY_ON_SORT; LIVE_REVAL ids have no case here and give null.
    case MONEY_MARKET: 
      switch (id) {
      case STANDARD_BASE:
        flags.add(Dimension.EXPIRY);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        flags.add(Dimension.KNOCK_OUT);
        flags.add(Dimension.MARKETING_NAME);
        flags.add(Dimension.REBATE);
        flags.add(Dimension.ISSUER);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case RISK_BUCKET_REPORT:
        flags.add(Dimension.CONTRACTS);
        flags.add(Dimension.INDUSTRY);
        result = createProfile(category, id, personality, flags);
      break;
      case NET_BY_CONTRACT:
        flags.add(Dimension.DESCRIPTION);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case GROSS_BY_CONTRACT:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      default: break;
      }
    break;

    case STRUCTURED: 
      switch (id) {
      case STANDARD_BASE:
        flags.add(Dimension.EXPIRY);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        flags.add(Dimension.KNOCK_OUT);
        flags.add(Dimension.MARKETING_NAME);
        flags.add(Dimension.REBATE);
        flags.add(Dimension.ISSUER);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case RISK_BUCKET_REPORT:
        flags.add(Dimension.CONTRACTS);
        flags.add(Dimension.INDUSTRY);
        result = createProfile(category, id, personality, flags);
      break;
      case NET_BY_CONTRACT:
        flags.add(Dimension.DESCRIPTION);
        flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
        result = createProfile(category, id, personality, flags);
      break;
      case GROSS_BY_CONTRACT:
        flags.add(Dimension.CONTRACTS);
        result = createProfile(category, id, personality, flags);
      break;
      case LIVE_REVAL:
        // For STRUCTURED, LIVE_REVAL shows strike, right and asset type in addition to contracts,
        // and LIVE_REVAL_GREEKS has no case.
        flags.add(Dimension.CONTRACTS);
        flags.add(Dimension.STRIKE);
        flags.add(Dimension.RIGHT);
        flags.add(Dimension.ASSET_TYPE);
        result = createProfile(category, id, personality, flags);
      break;
      default: break;
      }
    break;

    // No inner switch: every id in this category builds a RiskMatrixReport, which receives the id
    // itself.
    case RISK_MATRIX: {
      flags.remove(MiscFlag.FIRST_ROW_FIXABLE);
      result = new RiskMatrixReport(flags, id, personality);
    }
    break;

    // PNL_CUBE and VAR ignore the id altogether; VarSummaryReport fixes its own id in its
    // constructor.
    case PNL_CUBE: {
      result = new PnlSummaryReport(personality, flags);
    }
    break;
      
    case VAR: {
      result = new VarSummaryReport(personality, flags);
    }
    break;        
      
    default: break;
    }
  
    // The log entry carries personality, category, id and portfolio; setPortfolio and clearDirty
    // are skipped and null is returned.
    if (result == null) {
      LogWriter.Error(
          ReportFactory.class, new Object[]{"Unhandled report ID", personality, category, id, portfolio});        
      return result;
    }
    result.setPortfolio(portfolio);

    // clearDirty runs last, after the constructor and setPortfolio, so the report is returned with
    // its dirty state reset.
    result.clearDirty();
    return result;
  }
  
  /**
   * a convenience method
   */
  static Profile createProfile(final TabCategory category, final ReportId id, final TraderPersonality personality, final Set<? extends ReportColumnOption> flags) {
    // newProfileForCategory returns null for BOND, RISK_MATRIX, PNL_CUBE and VAR, so callers must
    // pass one of its six profile categories or the next line throws NullPointerException.
    final Profile result = newProfileForCategory(category, id, flags);

    // Every setting below is set explicitly from flag membership, true when the flag is present
    // and false when absent, so the flag set alone decides which columns show.
    result.getGreekAggregation().setInColumnExpiry(flags.contains(ProfileColumn.Flag.IN_COLUMN_EXPIRY));
    result.getExpiryStrikeFilter().setShowContracts(flags.contains(Dimension.CONTRACTS));
    result.getExpiryStrikeFilter().setShowDescription(flags.contains(Dimension.DESCRIPTION));
    result.getExpiryStrikeFilter().setShowExpiry(flags.contains(Dimension.EXPIRY));
    result.getExpiryStrikeFilter().setShowStrike(flags.contains(Dimension.STRIKE));
    result.getExpiryStrikeFilter().setShowRight(flags.contains(Dimension.RIGHT));
    result.getExpiryStrikeFilter().setShowAssetType(flags.contains(Dimension.ASSET_TYPE));
    result.getExpiryStrikeFilter().setShowIndustry(flags.contains(Dimension.INDUSTRY));
    result.getExpiryStrikeFilter().setShowCountry(flags.contains(Dimension.COUNTRY));
    result.getExpiryStrikeFilter().setShowKnockOut(flags.contains(Dimension.KNOCK_OUT));
    result.getExpiryStrikeFilter().setShowMarketingName(flags.contains(Dimension.MARKETING_NAME));
    result.getExpiryStrikeFilter().setShowRebate(flags.contains(Dimension.REBATE));
    result.getExpiryStrikeFilter().setShowIssuer(flags.contains(Dimension.ISSUER));
    // Value, label and filter of the selection are cleared so the new profile starts with no
    // selection.
    result.getSelection().setValue((String)null);
    result.getSelection().setLabel((String)null);
    result.getSelection().setFilter(null);    

    // The personality gets the same flag set after the filter is configured, and refreshQueries is
    // called only after all settings and the personality are in place.
    result.applyPersonality(personality, flags);
    result.refreshQueries();
    return result;
  }

  /**
   * This method creates the desired instance type for Profile based upon the report type/category passed
   * @param category the tab category
   * @param id the report id
   * @param flags the report flags
   * @return a clean instance of the desired Profile, or null for a category without a Profile
   */
  private static Profile newProfileForCategory(TabCategory category, ReportId id, final Set<? extends ReportColumnOption> flags) {
    // Maps six categories to Profile subclasses, passing id and flags straight to the constructor;
    // any other category falls out of the switch and gets null.
    switch(category) {
      case EQUITY:
        return new EquityProfile(id, flags);
      case EQUITY2:
        return new EquityProfile2(id, flags);
      case FOREX:
        return new ForexProfile(id, flags);
      case COMMODITIES:
        return new CommodityProfile(id, flags);
      case MONEY_MARKET:
        return new MoneyMarketProfile(id, flags);
      case STRUCTURED:
        return new StructuredProductProfile(id, flags);
    }
    return null;
  }
}
