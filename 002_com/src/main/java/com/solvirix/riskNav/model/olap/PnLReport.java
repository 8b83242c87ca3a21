/*
 * Builds the pivot query strings for P&L-style reports and keeps an optional underlying-contract
 * filter. buildQuery makes the column set from ConId, ComboLeg, an optional drill-through measure
 * and one or more entries per chosen measure from appendMeasure, every entry ending in a comma.
 * getRowSpec and applyQuery call buildHierarchy, which wraps the Contract descendants in one
 * Crossjoin for each active dimension: strategy, clearing, account, model, then long/short.
 * getFieldNames lists captions in that same order. setUnderlyingContract stores the contract
 * together with its bracketed conid path, which appendDetails and getRowSpec read. applyState
 * turns saved column.<measure> properties into enabled and disabled measure sets.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

import ji18n.RiskNavLanguage;

public class PnLReport extends Report {

  private ContractID  underlyingContract  = null;
  private String      underlyingPath      = null;
  private final Supplier<List<RiskMeasure>> measureSupplier;

  /**
   * applyPersonality runs while measureSupplier is still null, so the supplier must not be needed
   * during that call.
   */
  PnLReport(TabCategory tabName, ReportId reportId, Supplier<List<RiskMeasure>> measureSupplier, TraderPersonality personality, Set<? extends ReportColumnOption> columnOptions) {
    super(tabName, reportId, columnOptions);
    applyPersonality(personality, columnOptions);
    this.measureSupplier = measureSupplier;
  }

  /**
   * Default P&L summary report, using the P&L registry measures.
   */
  PnLReport(TraderPersonality personality, Set<? extends ReportColumnOption> columnOptions) {
    this(TabCategory.PnL, ReportId.PNL_SUMMARY, PnLReport::defaultMeasures, personality, columnOptions);
  }

  @Override
  protected PivotQuery buildQuery() {
    StringBuilder query = new StringBuilder();

    query.append("{");
    query.append("[Measures].[ConId]").append(",");
    query.append("[Measures].[ComboLeg]").append(",");

    if (enabled || isMeasureVisible(RiskMeasure.EnablePosition))
      query.append("[Measures].[CanDrillThroughHack]").append(",");

    appendMeasures(query);

    query.setLength(query.length() - 1);
    query.append("}");

    PivotQuery pq = new PivotQuery();
    pq.setColumnQuery(query.toString());
    pq.setNonEmpty(false);

    return pq;
  }

  @Override
  protected void appendMeasure(StringBuilder query, RiskMeasure rm) {

    // Model and DisplayName add no measure to the query; a measure not listed here adds its
    // column measures.
    switch (rm) {
    // Requests the Enabled measure instead of the column measures of EnablePosition.
    case EnablePosition: {
      query.append("[Measures].[Enabled]").append(",");
      break;
    }
    case Model:
    case DisplayName:
      break;
    case PredMktState:
    case PredMktStateFix: {
      // These two add the single basic measure for the current enabled flag, not the column list.
      query.append(rm.getBasicOlapMeasure(enabled)).append(",");
      break;
    }
    case Trade: {
      query.append("[Measures].[Trade]").append(",");
      break;
    }
    case Size: {
      // Size asks for both the raw and the plain Size measure.
      query.append("[Measures].[Size RAW]").append(",");
      query.append("[Measures].[Size]").append(",");
      break;
    }

    // measures made up of several column measures
    case Bid:
    case Ask:
    case URGpnl:
    case UT0pnl:
    case Last:
    case Open:
    case Close:
    case Mid:
    case High:
    case Low:
    case PnL:
    case Pos:
    case Mrg:
    case MrgIntra:
    case MrgInter:
    case MrgTail:
    case MrgVega:
    case BidPnL:
    case AskPnL:
    case GMMExc:
    case UTPnL:
    case YearlyPnL:
    case UTAmt:
    case UL:
    case Chg:
    case MrgChg:
    case TheoChg:
    case UTUrGpnlChg:
    case OptDelta:
    case Beta:
    case CVAR:
    case Delta:
    case RegPnL:
    case RegChg:
    case OptGamma:
    case Theo:
    case Vega:
    case RegRGpnlChg:
    case NetPV: {
      // Same result as the default branch: every string from getColumnMeasures(enabled), each
      // followed by a comma.
      String[] measures = rm.getColumnMeasures(enabled);
      for (String m : measures)
        query.append(m).append(",");
      break;

    }
    default:
      for (String m : rm.getColumnMeasures(enabled))
        query.append(m).append(",");
      break;
    }

  }

  @Override
  protected String getRowSpec() {
    // Drill to depth 6 when an underlying filters the report, else show only depth 1 below the
    // Contract root.
    int depth = (getUnderlyingContract() != null) ? 6 : 1;
    return buildHierarchy(depth);
  }

  protected String buildHierarchy(int depth) {
    StringBuilder mdx = new StringBuilder();
    mdx.append("Hierarchize(");

    boolean multiPortfolioView = isMultiPortfolioView();
    boolean multiAccounts = isMultiAccount();
    boolean multiClearing = needsAggregation();
    boolean multiModels = isMultiModelView();
    boolean longShortEnabled = isLongShort();
    
    // Each flag opens one Crossjoin here and closes one parenthesis below; the closing order
    // differs, but every closer is the same character, so the count is what matters. With only the
    // clearing flag:
    // Hierarchize(Crossjoin({[Clearing].[All]},Descendants([Contract].[All],1,SELF_AND_BEFORE))).
    if (multiPortfolioView)
      mdx.append("Crossjoin({").append(Dimension.STRATEGY.getAllLevel()).append("},");

    if (multiClearing)
      mdx.append("Crossjoin({").append("[Clearing].[All]").append("},");

    if (multiAccounts)
      mdx.append("Crossjoin({").append("[Account].[All]").append("},");

    if (multiModels)
      mdx.append("Crossjoin({").append("[Model].[All]").append("},");
    if (longShortEnabled)
      mdx.append("Crossjoin({").append("[LongShort].[All]").append("},");

    mdx.append("Descendants([Contract].[All]," + depth + ",SELF_AND_BEFORE)");
    mdx.append(")");
    if (longShortEnabled)
      mdx.append(")");
    if (multiClearing)
      mdx.append(")");

    if (multiModels)
      mdx.append(")");

    if (multiAccounts)
      mdx.append(")");

    if (multiPortfolioView)
      mdx.append(")");

    return mdx.toString();
  }

  @Override
  protected void appendDetails(StringBuilder mdx) {
    if (getUnderlyingContract() != null)
      mdx.append("[Underlying]").append(".[All]").append(".").append(getUnderlyingPath()).append(",");
  }

  @Override
  protected boolean hasPortfolioFilter() {
    return true;
  }

  @Override
  protected void applyQuery(PivotQuery query, boolean aggregateContract) {
    int depth = aggregateContract ? 6 : 1;
    query.setRowFilter(buildHierarchy(depth));
  }

  @Override
  protected List<RiskMeasure> getDefaultMeasures() {
    return measureSupplier.get();
  }

  private static List defaultMeasures() {
    return MeasureRegistry.pnlMeasures();
  }

  @Override
  public List<String> getFieldNames() {
    
    // Same flag checks and order as buildHierarchy, ending with the contract description caption.
    List<String> l = new ArrayList<>();

    boolean multiPortfolioView = isMultiPortfolioView();
    boolean multiClearing = needsAggregation();
    boolean multiAccounts = isMultiAccount();
    boolean multiModels = isMultiModelView();
    boolean longShort = isLongShort();
    if (multiPortfolioView)
      l.add(Dimension.STRATEGY.getCaptionLabel());

    if (multiClearing)
      l.add(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));

    if (multiAccounts)
      l.add(RiskNavLanguage.getInstance().translate("RiskNav.Account"));
    
    if (multiModels)
      l.add(RiskNavLanguage.getInstance().translate("RiskNav.Model"));

    if (longShort)
      l.add(Messages.message("MDX.Caption.LongShortDimName"));
    
    l.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));

    return l;
  }

  @Override
  protected void writeExtra(Properties props) {

  }

  @Override
  protected void readExtra(Properties props) {

  }

  @Override
  protected void applyState(Properties props) throws OlapException {
    // A null properties object leaves the measure settings as they are.
    if (props != null) {
      // This local set hides the enabled field that buildQuery and appendMeasure read.
      Set<RiskMeasure> enabled = new HashSet<>();
      Set<RiskMeasure> disabled = new HashSet<>();

      // use defaults if no property exist
      for (RiskMeasure rm : OlapViewDefaults.getMeasures(getTabCategory())) {

        // A missing property counts as true, so only the exact value false disables a measure;
        // column.PnL=false disables PnL, while an absent key or False keeps it enabled. Only the
        // measures in the tab's defaults are read.
        Set<RiskMeasure> target = "false".equals(props.getProperty("column." + rm.name(), "true")) ? disabled : enabled;
        target.add(rm);
      }
      // Each measure lands in exactly one set, so the two calls never touch the same measure.
      setRequiredMeasuresEnabled(true, enabled.toArray(new RiskMeasure[enabled.size()]));
      setRequiredMeasuresEnabled(false, disabled.toArray(new RiskMeasure[disabled.size()]));
    }
  }

  @Override
  public boolean supportsCustomization() {
    return true;
  }

  @Override
  public String getReportName() {
    return "PortfolioCube";
  }

  protected ContractID getUnderlyingContract() {
    return underlyingContract;
  }

  protected String getUnderlyingPath() {
    return underlyingPath;
  }

  public ContractID getUnderlyingContractId() {
    // The setter writes both fields together, so a null path means no underlying is set.
    if (underlyingPath == null) {
      return null;
    }
    return underlyingContract;
  }

  public void setUnderlyingContract(ContractID underlyingContract) {
    if (underlyingContract == null) {
      this.underlyingContract = null;
      this.underlyingPath = null;
      return;
    }
    this.underlyingContract = underlyingContract;
    // Conid 42 gives the path [42], used as the member name below [Underlying].[All].
    this.underlyingPath="["+underlyingContract.getConid()+"]";
  }


  /** The underlying the report is filtered by, null for all. */
  public ContractID getUnderlyingIfSet() {
    return getUnderlyingContractId();
  }

  public void setUnderlying(ContractID underlyingContract) {
    // Same as setUnderlyingContract; null clears both the contract and its path.
    setUnderlyingContract(underlyingContract);
  }
}
