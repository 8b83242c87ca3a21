package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.pivot.util.PivotSettings;
import com.solvirix.riskNav.model.MarketScenario;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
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

/**
 * Base class of the reports built on the risk cube.
 * <p>
 * A profile holds the dimension switches, the selection filters, the Greek aggregation settings,
 * an optional risk scenario and expiry filter, and an optional sub profile that supplies its query axis.
 *
 * @see DimensionSettings
 * @see FilterSettings
 */
public abstract class Profile extends Report {

  /**
   * Dimension switches: contracts, expiry, strike, industry group and others.
   */
  private final DimensionSettings expiryStrikeFilter = new DimensionSettings ( this );

  /**
   * Selection filters: slicer measure, industry group, contract, asset type, right and exercise style.
   */
  private final FilterSettings selection = new FilterSettings ( this );

  /** Greek aggregation methods and the expiry column switch. */
  private final ProfileSettings greekAggregation = new ProfileSettings ( this );

  /** The sub profile that supplies this profile's axis and slicer, or null. */
  private com.solvirix.riskNav.model.olap.RiskMatrixQueryBuilder subProfile = null;

  /**
   * The risk scenario the report is sliced by; {@link MarketScenario#EMPTY} adds no scenario slicer.
   */
  private MarketScenario riskScenario = MarketScenario.EMPTY;

  /**
   * MDX set of the selected expiries, or null when the Expiry dimension is not filtered.
   */
  private String expiryFilter = null;

  /**
   * Whether specific expiries were requested; this is the row query switch.
   */
  private boolean specificExpiries = false;

  /**
   * Prefix of a second portfolio member added to the query, or null.
   */
  private String portfolioName = null;


  /**
   * The constructor.
   * @param prof Category of this profile
   * @param k The profile identifier
   * @param itms The items available to this profile
   */
  protected Profile ( TabCategory prof, ReportId k, Set<? extends ReportColumnOption> itms ) {
    super ( prof, k, itms );
  }


  /**
   * Describes this report.
   *
   * @param rdt The result set discriminator, or null
   * @return The description
   */
  protected abstract String describe ( Boolean rdt );


  /**
   * Determines if the given measure should be displayed by this profile.
   *
   * @param m The measure
   * @return True if that measure is allowed here, false otherwise
   */
  @Override
  public boolean isAllowed ( final RiskMeasure m ) {

    boolean res = super.isAllowed ( m );
    if ( !res ) return false;
    switch ( m ) {

      case Trade:
      case Enabled:
        res = !isPnl() && getReportId() != ReportId.MEASURE_UNDERLYING_MATURITY
           && getReportId() != ReportId.RISK_MATRIX;
        break;

      case Hedge:
        // Hedge is allowed only when there is no slicer measure and contracts are shown, and then
        // only under the same report rules as Trade.
        res = !selection.hasSlicerMeasure() && getExpiryStrikeFilter().isContracts() ? !isPnl() && getReportId() != ReportId.MEASURE_UNDERLYING_MATURITY
           && getReportId() != ReportId.RISK_MATRIX : false;
        break;

      case Var:
        MarketScenario rs = getRiskScenario();
        // Var needs contract rows and a non-null scenario whose kind is unset.
        res = getExpiryStrikeFilter().isContracts() ? rs != null ? rs.isKindUnset() : false : false;
        break;

      case Deriv_Delta:
      case Deriv_Gamma:
      case Deriv_Vega:
      case Deriv_Theta:
      case Deriv_Rho:
        res = getReportId ().allowsPlotData();
        break;
    }
    return res;
  }


  /**
   * The default profile name; sub-classes may return another one.
   */
  @Override
  public String getName() {
    return "Equities";
  }


  @Override
  protected void appendQueryParts ( final StringBuilder sb ) {
    final FilterSettings selection = getSelection(); // it is never null

    // Slicer measure for the current Greek aggregation methods
    if ( selection.getSlicerMeasure() != null )
      sb.append ( selection.getSlicerMeasure().getMeasure ( greekAggregation.getGreekMethod (), greekAggregation.getSecondaryGreekMethod (), suppressRefresh ))
          .append ( "," );

    if ( hasSubProfile () )
      sb.append ( subProfile.getSlicer() ).append ( "," );

    IndustryGroup group = null;
    if ( expiryStrikeFilter.isIndustryGroup() ) {
      group = selection.getIndustryGroup ();
      if ( group != null ) {
        sb.append ( "[Indu Sector].[All Sectors]" ).append ( ".[" + group.getSector() + "]," );
        if ( !group.isAnyGroup() )
          sb.append ( "[Indu Group].[All Groups]" ).append ( ".[" + group.getGroup() + "]," );
        if ( !group.isAnySubgroup() )
          sb.append ( "[Indu Subgroup].[All Subgroups]" ).append ( ".[" + group.getSubgroup() + "]," );
      }
    }


    // Contract level selection is skipped when an industry group was applied
    if ( group == null && selection.getRawContractId() != null ) { // -------------------------------------CONTRACT LEVEL SELECTION
      Underlying layout = selection.getLayout();
      if ( layout.isAll() ) // Whole underlying selected
        sb.append ( "[Underlying]" ).append ( ".[All Underlyings]" ).append ( "." ).append ( selection.getRawContractKey() ).append ( "," );
      else
        sb.append ( "[Conid].[All Positions]" ).append ( ".[" + layout.getConid() + "]," );
    }

    if ( selection.getAssetType () != null) // ---------------------------------------------------------ASSET TYPE
      sb.append ( "[Asset Type]" ).append ( ".[All Asset Types]" ).append ( "." ).append ( selection.getAssetType() ).append ( "," );

    if ( selection.getRight () != null) // -----------------------------------------------------------------RIGHT TYPE
      sb.append ( "[Right]" ).append ( ".[All Rights]" ).append ( "." ).append ( selection.getRight() ).append ( "," );

    if ( selection.getExerciseStyle () != null) // -----------------------------------------------------EXERCISE STYLE
      sb.append ( "[ExStyle]" ).append ( ".[All Styles]" ).append ( "." ).append ( selection.getExerciseStyle() ).append ( "," );

    // A null scenario ends the slicer here; the checks above it still run. EMPTY adds no scenario
    // member.
    if ( riskScenario == null ) return;
    if ( !MarketScenario.EMPTY.equals ( riskScenario ) ) // Only generate if a scenario is set
      sb.append ( "[Risk Scenario]" ).append ( ".[All Scenarios]" ).append ( ".[" + riskScenario.getKind() + "]," );
  }


  @Override
  protected boolean hasSlicer () {
    // A slicer is used only when the profile is not the default portfolio.
    return !isDefaultPortfolio();
  }

  /**
   * Returns true if the slicer measure is aggregated without a Greek aggregation method.
   */
  public boolean usesDefaultGreekAggregation() {
    // Delta or Gamma with no primary method counts as default. Vega is judged only by the
    // secondary method. Every other measure, and a missing slicer, gives false.
    SlicerMeasure sm = getSelection().getSlicerMeasure();

    if ( (sm == SlicerMeasure.Delta || sm == SlicerMeasure.Gamma)
        && greekAggregation.getGreekMethod () == GreekAggregationMethod.NONE ) return true;

    if ( getSelection().getSlicerMeasure() != SlicerMeasure.Vega ) return false;

    return greekAggregation.getSecondaryGreekMethod () == GreekAggregationMethod.NONE;
  }

  @Override
  protected PivotQuery2 getBaseQuery () {
    PivotQuery2 q = new PivotQuery2();
    if ( hasSubProfile() ) { // The sub profile supplies the axis
      q.setAxis ( subProfile.getSecondAxis() );
    } else {
      StringBuilder sb = new StringBuilder();

      String base = getMeasuresSet();

      // Contract rows never get an expiry crossjoin. Otherwise a null expression keeps the bare
      // measures set in parentheses.
      String exprs = expiryStrikeFilter.isContracts() ? null : Messages.asSet ( getExpiryExpression() );
      if ( exprs == null ) {
        sb.append ( "(" );
        sb.append ( base );
        sb.append ( ")" );
      } else {
        sb.append ( "NonEmptyCrossjoin(" );
        sb.append ( base );
        sb.append ( "," );
        sb.append ( exprs );
        sb.append ( ")" );
      }

      q.setNonEmpty ( false );
      q.setAxis ( sb.toString() );

      // The default portfolio crosses the axis with two members, the portfolio and portfolioName
      // prefixed to it. For portfolio "P1" with prefix "X", the members are [P1] and [XP1].
      if ( isDefaultPortfolio() ) {
        StringBuilder sb1 = new StringBuilder();
        sb1.append ( "{" );
        sb1.append ( "[Portfolio].[All Portfolios]" ).append ( ".[" + getPortfolio() + "]" );
        sb1.append ( "," );
        sb1.append ( "[Portfolio].[All Portfolios]" ).append ( ".[" + portfolioName + getPortfolio() + "]" );
        sb1.append ( "}" );
        q.setAxis ( Messages.crossjoin ( sb1.toString (), q.getAxis ()));
      }
    }
    return q;
  }

  private String getExpiryExpression() {
    String res = null;
    boolean expiryInColumn = greekAggregation.isExpiryInColumn();
    // When expiries are not in columns, no expiry expression is made, even if a filter is set.
    if ( !expiryInColumn ) return null;
    if ( !expiryStrikeFilter.isExpiryEnabled() )
      if ( expiryFilter == null )
        return null;
      else
        res = expiryFilter;
    else
      res = expiryFilter == null ? "Union({[Expiry].[All Expiry]},[Expiry].[All Expiry].Children)" : expiryFilter;
    return res;
  }


  /**
   * @return Strike and/or expiry column expression or null
   */
  protected String getStrikeExpression() {
    boolean expiryInColumn = greekAggregation.isExpiryInColumn();
    // With expiry in columns only the strike part is left for rows. Otherwise expiry and strike
    // are crossed when both are on.
    if ( expiryInColumn )
      return expiryStrikeFilter.isStrike() ? "[Strike].[All Strikes].Children" : null;
    if ( expiryStrikeFilter.isExpiryEnabled() && expiryStrikeFilter.isStrike() )
      return Messages.crossjoin ( "[Expiry].[All Expiry].Children", "[Strike].[All Strikes].Children" );
    if ( expiryStrikeFilter.isExpiryEnabled() ) return "[Expiry].[All Expiry].Children";
    if ( expiryStrikeFilter.isStrike() ) return "[Strike].[All Strikes].Children";
    return null;
  }


  private String getMeasuresSet() {
    // The slicer measure takes the place of the column measures, so the axis carries an empty
    // measures set.
    if (getSelection().getSlicerMeasure() != null) { // A slicer measure leaves the measures set empty
      return "{}";
    } else {
      StringBuilder ms = new StringBuilder();
      ms.append ( "{" );
      ms.append ( "[Measures].[ConId]" ).append ( "," );

      ms.append ( "[Measures].[ComboLeg]" ).append ( "," );
      if ( suppressRefresh ) ms.append ( "[Measures].[CanDrillThroughHack]" ).append ( "," );

      appendMeasureFilters ( ms );

      ms.append ( "[Measures].[FrozenPrice RAW]" ).append ( "," );
      if ( FeatureFlags.debugPriceType ) ms.append ( "[Measures].[PriceType DEBUG]" ).append ( "," );
      ms.append ( "[Measures].[PriceType RAW]" );
      ms.append ( "}" );
      return ms.toString();
    }
  }


  /**
   * Add the column measures to the given string builder.
   * <p>
   * Appends measures corresponding to the given enum constant to the given string builder, if such measures apply to this tree node.
   * @param sb The string builder to add to
   * @param cmi The given measure
   */
  @Override
  protected void appendMeasure ( final StringBuilder sb, final RiskMeasure cmi ) {
    switch ( cmi ) {
      case Trade:
        sb.append ( "[Measures].[Trade]" ).append ( "," );
        break;
      case Enabled:
        sb.append ( "[Measures].[Enabled]" ).append ( "," );
        break;
      case Hedge:
        if ( expiryStrikeFilter.isContracts() )
          sb.append ( "[Measures].[Hedge]" ).append ( "," );
        break;
      case Var:
        // This rechecks the Var rules. riskScenario must not be null here, or the kind test
        // throws.
        if ( isAllowed ( RiskMeasure.Var )
            && riskScenario.isKindUnset () )
          sb.append ( "[Measures].[VARHolder]" ).append ( "," );
        break;
      case Size:
        sb.append ( "[Measures].[Size RAW]" ).append ( "," );
        sb.append ( "[Measures].[Size]" ).append ( "," );
        break;
      case Delta:
        if ( suppressRefresh ) {
          sb.append ( "[Measures].[Delta RAW Is NaN]" ).append ( "," );
          sb.append ( RiskNavConstants.getDeltaHandlingNaNMeasureName ( greekAggregation.getGreekMethod () ) ).append ( "," );
        }
        sb.append ( RiskNavConstants.getDeltaMeasureName ( greekAggregation.getGreekMethod () ) ).append ( "," );
        break;
      case Gamma:
        if ( suppressRefresh ) {
          sb.append ( "[Measures].[Gamma RAW Is NaN]" ).append ( "," );
          sb.append ( RiskNavConstants.getGammaHandlingNaNMeasureName ( greekAggregation.getGreekMethod () ) ).append ( "," );
        }
        sb.append ( RiskNavConstants.getGammaMeasureName ( greekAggregation.getGreekMethod () ) ).append ( "," );
        break;
      case UnderPrice:
        sb.append ( "[Measures].[UnderPrice RAW]" ).append ( "," );
        sb.append ( "[Measures].[UnderPrice]" ).append ( "," );
        break;
      case Beta:
        sb.append ( "[Measures].[TrackerFactor]" ).append ( "," );
        break;
      case Replication_Underlying_Value:
        sb.append ( "[Measures].[PrimaryUnderPrice RAW]" ).append ( "," );
        sb.append ( "[Measures].[PrimaryUnderPrice]" ).append ( "," );
        break;
      case Vega:
        if ( suppressRefresh ) {
          sb.append ( "[Measures].[Vega RAW Is NaN]" ).append ( "," );
          // Vega follows the secondary Greek method, while Delta and Gamma follow the primary one.
          sb.append ( RiskNavConstants.getVegaHandlingNaNMeasureName ( greekAggregation.getSecondaryGreekMethod () ) ).append ( "," );
        }
        sb.append ( RiskNavConstants.getVegaMeasureName ( greekAggregation.getSecondaryGreekMethod () ) ).append ( "," );
        break;
      case SystemDebugMeasures:
        for ( String s : cmi.getColumnMeasures ( suppressRefresh ) )
          sb.append ( s ).append ( "," );
        break;
      case Implied_JumpZero:
      case Implied_JumpOne:
        if ( FeatureFlags.useColumnMeasures() ) {
          for ( final String s : cmi.getColumnMeasures ( suppressRefresh ) )
            sb.append ( s ).append ( "," );
        }
        break;
      case Implied_Dividend_Yield:
      case Implied_Discount_Factor:
        if ( FeatureFlags.useColumnMeasures() )
          sb.append ( cmi.getBasicOlapMeasure ( suppressRefresh ) ).append ( "," );
        break;
      default:
        sb.append ( cmi.getBasicOlapMeasure ( suppressRefresh ) ).append ( "," );
    }

    // Added after the switch, so implied volatility keeps its basic measure and gains the pure
    // volatility columns.
    if ( cmi == RiskMeasure.ImpliedVolatility && Messages.isPureImpliedVolEnabled () ) {
      sb.append ( "[Measures].[Pure ImplVol]" ).append ( "," );
      sb.append ( "[Measures].[OptImplVol RAW]" ).append ( "," );
    }
  }


  @Override
  protected final void writeExtra ( Properties properties ) {
    LogWriter.Debug ( this, new Object[] { "Export profile", getReportKey() } );
    expiryStrikeFilter.save ( properties );
    selection.save ( properties );
    properties.put ( "CWB", getSettings ().toPropertyString () );
  }

  @Override
  protected final void loadExtra ( final Properties properties ) throws ReportException {
    LogWriter.Debug ( this, new Object[] { "Import profile", getReportKey(), properties.containsKey ( "ADVANCED" ) } );
    expiryStrikeFilter.load ( properties );
    selection.load ( properties );
    PivotSettings cwbs = getSettings ();
    String cwbstr = properties.getProperty ( "CWB" );
    try {
      // A missing CWB entry leaves the current pivot settings as they are.
      if ( cwbstr != null ) cwbs.fromPropertyString ( cwbstr );
      // Profiles saved before version 1 that hold several accounts get sorting turned on when they
      // are loaded.
      if ( getVersion () < 1 ) {
        if ( isMultiAccount() ) setSortEnabled ( true );
      }
    } catch ( ReportException e ) {
      // Passes the same exception on unchanged.
      throw wrap ( e );
    }
  }

  @Override
  protected void loadQuery ( Properties properties ) throws ReportException {
    try {
      greekAggregation.loadProperties ( properties );
      // A profile whose measure list is empty after loading is rejected.
      if ( getMeasureList ().isEmpty () ) throw new ReportException ();
    } catch ( ReportException e ) {
      throw wrap ( e );
    }
  }

  public MarketScenario getRiskScenario() {
    return riskScenario;
  }

  /**
   * Sets the risk scenario the report is sliced by.
   */
  public void setRiskScenario ( MarketScenario sc ) {
    riskScenario = sc;
  }

  /**
   * @return The sub profile, or null
   */
  public RiskMatrixQueryBuilder getSubProfile() {
    return subProfile;
  }

  public boolean hasSubProfile() {
    return subProfile != null;
  }

  /**
   * Returns true if this is the PNL report.
   */
  public boolean isPnl() {
    return getReportId() == ReportId.PNL;
  }

  public ProfileSettings getGreekAggregation() {
    return greekAggregation;
  }

  public DimensionSettings getExpiryStrikeFilter() {
    return expiryStrikeFilter;
  }

  public FilterSettings getSelection() {
    return selection;
  }

  protected void setSubProfile ( RiskMatrixQueryBuilder sub ) {
    this.subProfile = sub;
    // This ties the back link on the sub profile. A null sub throws here after the field is
    // already set.
    sub.setProfile ( this );
  }


  public void setExpiries ( final boolean b, final List<String> expiries ) {
    expiryFilter = null;
    specificExpiries = b;
    // Expiries are read only when b is false; a null or empty list leaves expiryFilter null, so
    // the Expiry dimension is not filtered.
    if ( !b && expiries != null && expiries.size() != 0 ) { // The given expiries are only used if FALSE
      // Translate the expiry name codes to MDX; convert that list to set literal.
      boolean total = false;
      StringBuilder sb = new StringBuilder();
      ArrayList<String> mdxExprs = new ArrayList<String>();
      // Output order follows the input order, which keeps the set in step with the column labels.
      for ( String exp : expiries ) { // the original list maintains the same order as column labels
        if ( exp == null || RiskNavConstants.totalCaption.equals ( exp ) ) // a null entry counts as the total
          total = true;
        else if (RiskNavConstants.spotCaption.equals ( exp ))
          mdxExprs.add ( "[Expiry].[All Expiry].[#null]" );
        else {
          sb.append ( "[Expiry].[All Expiry].[" ).append ( exp ).append ( "]" );
          mdxExprs.add ( sb.toString () );
          sb.setLength ( 0 );
        }
      }
      // With only the total chosen, e.g. a one-element list holding totalCaption, expiryFilter
      // stays null and every expiry is shown. A total next to other expiries is kept as the All
      // Expiry member, e.g. {Dec, Total} gives {[Expiry].[All Expiry].[Dec], [Expiry].[All
      // Expiry]}.
      if ( !total )
        expiryFilter = toSetLiteral ( mdxExprs );
      else if ( expiries.size () > 1 ) { // The total is kept as "All Expiry" next to the other selections
        mdxExprs.add ( "[Expiry].[All Expiry]" );
        expiryFilter = toSetLiteral ( mdxExprs );
      }
    }
    // Marked dirty on every call, even when the filter has not changed.
    markDirty();
  }

  public String getExpiryFilter () {
    return expiryFilter;
  }

  /**
   * Combine an expiry filter with attributes
   * @param format The set to cross with the expiry filter
   * @return The crossjoin, or the given set when there is no expiry filter
   */
  protected String crossjoinWith ( String format ) {
    String lc = getExpiryFilter ();
    if ( lc != null )
      lc = "Crossjoin( " + getExpiryFilter () + "," + format + ")";
    else
      lc = format;
    return lc;
  }

  private String toSetLiteral ( final ArrayList<String> quotedMembers ) {
    final StringBuilder sb = new StringBuilder();
    sb.append ( "{" );
    for ( final String f : quotedMembers )
      sb.append ( f ).append ( ", " ); // comma-separated
    // Drops the trailing ", " from the last member. An empty list would leave only "{", so the
    // length would fall below zero; callers pass at least one member.
    sb.setLength ( sb.length() - 2 ); // get rid of last comma
    sb.append ( "}" );

    return sb.toString();
  }

  public String getPortfolioName() {
    return portfolioName;
  }

  public void setPortfolioName ( String portfolioName ) {
    this.portfolioName = portfolioName;
    // Changing the prefix changes the axis and slicer, so both queries are rebuilt.
    refreshQuery();
    updateColumnQuery();
  }

  @Override
  protected boolean usesRowQuery() {
    // The row query is used only when specific expiries were requested.
    return specificExpiries;
  }

  public boolean isDefaultPortfolio () {
    // Only a set prefix without a sub profile counts. The sub profile supplies its own axis and
    // slicer instead.
    return portfolioName != null ? !hasSubProfile () : false;
  }


  @Override
  public boolean isCustomized () {
    return getExpiryStrikeFilter().isContracts();
  }

  public static boolean hasAnyFilter ( Profile profile ) {
    if ( profile == null ) return false;
    if ( profile.getExpiryStrikeFilter().isContracts() ) return true;
    if ( profile.getExpiryStrikeFilter().isDescription() ) return true;
    // Each of these four switches must be on for this check to count as a filter.
    if ( profile.getExpiryStrikeFilter().isAssetType() && profile.getExpiryStrikeFilter().isExpiryEnabled()
        && profile.getExpiryStrikeFilter().isRight() && profile.getExpiryStrikeFilter().isStrike() ) return true;
    if ( profile.isPnl() ) return true;
    return false;
  }


  @Override
  protected List<RiskMeasure> getDefaultMeasures () { return MeasureRegistry.getProfileMeasures (); }

  /**
   * Returns the given exception for rethrowing.
   * @param error The exception that occurred here.
   * @return The same exception.
   */
  private static ReportException wrap ( ReportException error ) {return error;  }

}
