/*
 * Report for the VaR cube, always with category VAR and id ODM_VAR_SUMMARY. It builds a pivot
 * query whose columns are a set of the visible measures' basic OLAP names and whose rows are a
 * Hierarchize expression over the [VarSubpf] sub-portfolio members. appendQueryParts adds a
 * [VarID] member when a positive varId has been set. loadQuery reads "column.<measure>" properties
 * to split measures into visible and hidden ones and throws OlapException when none of them are
 * found. Several branches depend on whether RiskMeasure.getConstants() returns null.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.pivot.query.MyExp;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * Report used for VaR cube
 */
public class VarSummaryReport extends Report {
  /** ID of a varCase being displayed in a Report **/
  private long varId = -1;
  
  /**
   * Constructor
   * @param personality the trader personality applied to the report
   * @param flags collection of Dimensions and MiscFlags indicating which extra columns and attributes should be present
   * 
   */
  protected VarSummaryReport(TraderPersonality personality, final Set<? extends ReportColumnOption> flags) {
    // Category and id are fixed here whatever the caller wants; applyPersonality runs after the
    // super constructor with the same flag set.
    super(TabCategory.VAR, ReportId.ODM_VAR_SUMMARY, flags);
    applyPersonality(personality, flags);
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean isCustomized() {
    // Returns true unconditionally, whatever flags or measures are set.
    return true;
  }
  
  /** {@inheritDoc} */
  @Override
  protected List<RiskMeasure> getDefaultMeasures() {
    return VarMeasures.getDefaults();
  }
  
  /** {@inheritDoc} */
  @Override
  protected PivotQuery2 getBaseQuery() {
    RiskNavConstants[] selectedMeasures = RiskMeasure.getConstants();
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    // the set is only closed when every visible measure has been appended
    measures: {
      for (RiskMeasure measure: getVisibleMeasures()) {
        sb.append(measure.getBasicOlapMeasure(false)).append(",");
        if (selectedMeasures == null) break measures;
      }
      // Example with non-null constants and visible measures A and B: the builder holds "{A,B,"
      // and trimming the last character before closing gives "{A,B}".
      sb.setLength(sb.length()-1);sb.append("}");
    }
    
    PivotQuery2 result = new PivotQuery2();
    result.setColumns(sb.toString());
    result.setNonEmpty(false);
    return result;
  }
  
  /** {@inheritDoc} */
  @Override
  public List<String> getRowFields() {
    List<String> result = new ArrayList<String>();
    // A single row field, the localized label under the key "RiskNav.Portfolio".
    result.add(RiskNavLanguage.getInstance().getString("RiskNav.Portfolio"));
    return result;
  }
  
  /** {@inheritDoc} */
  @Override
  protected void applyHierarchy(final PivotQuery2 qry, final boolean isDrilldown) {
    // Replaces the query's rows with the Hierarchize expression for the requested drilldown mode.
    qry.setRows(buildHierarchizeExpression(isDrilldown));
  }

  
  /** builds the Hierarchize expression over the VaR sub-portfolios */
  private String buildHierarchizeExpression(final boolean isDrilldown) {
    // Example with non-null constants and isDrilldown false:
    // "Hierarchize(Union({[VarSubpf].[All]},[VarSubpf].[All].Children))"; with drilldown the inner
    // part is MyExp.drillDown of the All member with level -1; with null constants the result is
    // "Hierarchize()".
    RiskNavConstants[] selectedMeasures = RiskMeasure.getConstants();
    StringBuilder sb = new StringBuilder();
    sb.append("Hierarchize(");
    if (selectedMeasures != null){
      if (isDrilldown) {
        sb.append(MyExp.drillDown(new MyExp("[VarSubpf].[All]", true), -1).toString());
        if (selectedMeasures == null)sb.append("Union({[VarSubpf].[All]},[VarSubpf].[All].Children" +
                    
                                          ")");
      }
      else
        sb.append("Union({[VarSubpf].[All]},[VarSubpf].[All].Children)"); 
    }
    sb.append(")");
    
    return sb.toString();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean hasSlicer() {
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void appendQueryParts(StringBuilder sb) {
    // Only positive ids are appended, so the default -1 and 0 add nothing; example: varId 42
    // appends "[VarID].[All].[42],".
    if (getVarId() > 0) {
      sb.append("[VarID]").append(".[All].[").append(Long.toString(getVarId())).append("],");
    }
  }  
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected String getRowsQuery() {
    RiskNavConstants[] selectedMeasures = RiskMeasure.getConstants();
    final String baseRowQuery = getQuery().getRows();
    // With null constants the stored rows are returned even if null; otherwise a null stored value
    // falls back to the non-drilldown Hierarchize expression.
    if (selectedMeasures == null) return baseRowQuery;
    return baseRowQuery == null? buildHierarchizeExpression(false): getQuery().getRows();
  }
  
  /** {@inheritDoc} */
  @Override
  protected void loadQuery(final Properties props) throws OlapException {
    RiskNavConstants[] selectedMeasures = RiskMeasure.getConstants();
    // A null props leaves the required measures unchanged and throws nothing.
    if (props != null) {
      final Set<RiskMeasure> hiddenMeasures = new HashSet<RiskMeasure>();
      final Set<RiskMeasure> visibleMeasures = new HashSet<RiskMeasure>();
      // Stays true until at least one measure key is found in props; if none is found,
      // OlapException is thrown.
      boolean differ = true;
      for (RiskMeasure r: MeasureRegistry.getMeasures(getTabCategory())) {
        String rKey = "column." + r.name();
        if (selectedMeasures != null) {
          // A full "column.<name>" key marks the measure visible whatever its value; otherwise the
          // shortened key decides: "true" means visible, any other value hidden, and a missing key
          // also hidden.
          if (props.containsKey(rKey)) {
            differ = false;
            visibleMeasures.add(r);
            continue;
          }
          // fall back to the key without the first three characters of the measure name
          rKey = "column." + (r.name().substring(3));
        }
        String selInfo = props.getProperty(rKey);
        if (selectedMeasures != null) {
          if (selInfo != null) {
            differ = false;
            ("true".equals(selInfo)? visibleMeasures: hiddenMeasures).add(r);
          } else {
            hiddenMeasures.add(r);
          }
          continue;
        }
        (selInfo.equals(selInfo)? visibleMeasures: hiddenMeasures).add(r);
        hiddenMeasures.add(r);
        break;
      }
      if (differ) throw new OlapException();
      // Visible measures are registered with true and hidden ones with false, as two separate
      // calls.
      this.setRequiredMeasures(true, visibleMeasures.toArray(new RiskMeasure[visibleMeasures.size()]));
      this.setRequiredMeasures(false, hiddenMeasures.toArray(new RiskMeasure[hiddenMeasures.size()]));
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public String getName()
  {
    // Fixed name, independent of varId and the selected measures.
    return "VarCube"; 
  }
  
  /** {@inheritDoc} */
  @Override
  protected void loadExtra(final Properties props) {
    // none
  }
  
  /** {@inheritDoc} */
  @Override
  protected void writeExtra(final Properties props) {
    // none
  }
  
  /**
   * Sets the varId
   */
public void setVarId(final long id){
  // No check on the value; only positive ids have any effect on the query, through
  // appendQueryParts.
  varId = id;
}
  
  /**
   * Gets the varId
   */
  public long getVarId(){
    return varId;
  }
}
