/*
 * A tab category node that fills itself with one ReportNode per report that OlapViewDefaults lists
 * for its category. It skips reports that are not allowed, not configurable, or that the mapper
 * resolves to another report id. Equality and hash code rely on the toString text.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.ReportHolder.SharedColumns;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;

import javax.swing.tree.TreeNode;

class TabCategoryNode extends CompositeNode<LabeledValue<TabCategory>, ReportNode>
{
  public TabCategoryNode(TreeNode parent, LabeledValue<TabCategory> value, RiskMeasureMapper measureMapper)
  {
    super(parent, value, value.caption);
    buildReports(value, measureMapper);
  }

  private void buildReports(LabeledValue<TabCategory> value, RiskMeasureMapper measureMapper)
  {
    boolean byReports = measureMapper.getSharedColumns().contains(SharedColumns.RiskByReports);
    TabCategory tabCategory = LabeledValue.peekValue(value);

    // configure the reports
    List<ReportId> ridList = OlapViewDefaults.getReports(tabCategory);

    for (ReportId rid : ridList)
    {
      if (!rid.isAllowed())
        continue;
      if (!rid.isConfigurable())
        continue;

      ReportId resolvedRid = measureMapper.resolveReportId(tabCategory, rid);
      // Because this is a reference check, a resolved id that is a different object is skipped
      // even if it would compare equal.
      if (resolvedRid != rid) // note: identity
        continue;

      LabeledValue<ReportId> labeledValue;
      // When the RiskByReports shared column is present, risk-by reports are labeled with
      // riskByCaption.
      boolean withIcon = byReports && rid.isRiskByReport();
      if (withIcon)
        labeledValue = new LabeledValue<>(rid, ReportTreeDesigner.riskByCaption);
      else
        labeledValue = new LabeledValue<>(rid);

      // addProcessor keys nodes by their labeled value, so a later report whose value is an equal
      // map key replaces the earlier node.
      addProcessor(new ReportNode(this, labeledValue));
    }
  }

  @Override
  public int hashCode()
  {
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return (other != null) && toString().equals(other.toString());
  }
}
