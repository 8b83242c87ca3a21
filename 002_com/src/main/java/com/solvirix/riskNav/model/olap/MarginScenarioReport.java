/*
 * Builds the query strings for the margin scenarios report on the margin notes tab, reusing the
 * PnLReport machinery with margin default measures. The column set is ConId and ComboLeg, an
 * optional drill-through measure, then the chosen measures, each followed by a comma, with the
 * last comma trimmed. Rows are the Contract descendants, wrapped only in strategy and long/short
 * crossjoins, and getFieldNames gives captions in that same order. Trade is never allowed as a
 * measure, and applyState is empty, so saved column properties are not applied.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

public class MarginScenarioReport extends PnLReport {
  
  /**
   * Measures listed here are refused by isMeasureAllowed whatever the parent would decide; it
   * holds only Trade.
   */
  private static final Set<RiskMeasure>  tradeOnlyMeasures = Collections.unmodifiableSet(
      new HashSet<>(Arrays.asList(new RiskMeasure[]{RiskMeasure.Trade})) );
  
  MarginScenarioReport(TraderPersonality personality, Set<? extends ReportColumnOption> columnOptions) {
    // The method reference is called on every getDefaultMeasures, so the margin list is fetched
    // fresh each time.
    super(TabCategory.MarginNotes, ReportId.MARGIN_SCENARIOS, MarginScenarioReport::defaultMeasures, personality, columnOptions);
  }
  
  @Override
  public boolean isMeasureAllowed(RiskMeasure measure) {
    // Checked before the parent rules so Trade cannot be re-enabled by them.
    if (tradeOnlyMeasures.contains(measure)) {
      return false;
    } 
    return super.isMeasureAllowed(measure);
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

    // ConId and ComboLeg are always appended with a trailing comma, so the buffer always ends in a
    // comma here and the cut never reaches the opening brace.
    query.setLength(query.length() - 1);
    query.append("}");

    PivotQuery pq = new PivotQuery();
    pq.setColumnQuery(query.toString());
    pq.setNonEmpty(false);

    return pq;
  }
  

  @Override
  protected String getRowSpec() {
    // Always depth 6, unlike the parent, which drops to 1 when no underlying is set.
    return buildHierarchy(6);
  }

  @Override
  protected String buildHierarchy(int depth) {
    StringBuilder mdx = new StringBuilder();
    mdx.append("Hierarchize(");

    boolean multiPortfolioView = isMultiPortfolioView();
    boolean longShortEnabled = isLongShort();

    // With both flags set and depth 6, the result is Hierarchize(Crossjoin({strategy
    // all},Crossjoin({[LongShort].[All]},Descendants([Contract].[All],6,SELF_AND_BEFORE)))); each
    // opened Crossjoin gets one closing parenthesis below.
    if (multiPortfolioView)  mdx.append("Crossjoin({").append(Dimension.STRATEGY.getAllLevel()).append("},");
    if (longShortEnabled) mdx.append("Crossjoin({").append("[LongShort].[All]").append("},");

    mdx.append("Descendants([Contract].[All]," + depth + ",SELF_AND_BEFORE)");
    mdx.append(")");
    if (longShortEnabled) mdx.append(")");
    if (multiPortfolioView) mdx.append(")");
    
    return mdx.toString();
  }

  @Override
  protected void appendDetails(StringBuilder mdx) {
    // For an underlying with conid 42 this adds [Underlying].[All].[42], with the trailing comma
    // the other appenders also use.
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
  
  private static List defaultMeasures() {
    return MeasureRegistry.marginMeasures();
  }  
  
  @Override
  public List<String> getFieldNames() {

    // Captions follow the crossjoin nesting of buildHierarchy, so at most three entries are added.
    List<String> l = new ArrayList<>(3);

    boolean multiPortfolioView = isMultiPortfolioView();
    boolean longShort = isLongShort();

    if (multiPortfolioView) l.add(Dimension.STRATEGY.getCaptionLabel());
    if (longShort)          l.add(Messages.message("MDX.Caption.LongShortDimName"));

    l.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));

    return l;
  }
  
  @Override
  protected void writeExtra(Properties props) {

  }

  @Override
  protected void readExtra(Properties props) {

  }

  /**
   * Left empty, so unlike PnLReport no column.* properties change which measures are enabled.
   */
  @Override
  protected void applyState(Properties props) throws OlapException {

  }
  
  @Override
  public boolean supportsCustomization() {
    return true;
  }
  
  @Override
  public String getReportName() {
    return "PortfolioCube";
  }  

  
}
