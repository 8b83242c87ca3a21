/*
 * Root of the report configuration tree. On construction it adds one TabCategoryNode per tab
 * category, in default tab order. It skips categories that are not allowed, that have no OLAP menu
 * items, or that the mapper resolves to a different category.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.ReportHolder.SharedColumns;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * TreeNode representing the node for the main report configuration. It contains the tab category nodes.
 */
class ReportRootNode extends RootNode<TabCategoryNode>
{
  public ReportRootNode(RiskMeasureMapper measureMapper)
  {
    super(Messages.get("Report"));
    buildTabs(measureMapper);
  }

  private void buildTabs(RiskMeasureMapper measureMapper)
  {
    boolean regularTabs = measureMapper.getSharedColumns().contains(SharedColumns.RegularTabs);

    for (TabCategory tabCategory : TabCategory.DEFAULT_TAB_ORDER) // tab order
    {
      if (!tabCategory.isAllowed())
        continue;
      if (!tabCategory.hasOLAPRelatedMenuItems())
        continue;

      TabCategory resolvedTabCategory = measureMapper.resolveTabCategory(tabCategory);

      // This is a reference comparison, so only categories the mapper returns as the same object
      // get a node.
      if (resolvedTabCategory == tabCategory)
      {
        LabeledValue<TabCategory> labeledValue;
        // When the RegularTabs shared column is present, regular product tabs are labeled with
        // regularProdCaption; all others use the plain label.
        boolean withIcon = regularTabs && tabCategory.isRegularProductCategoryTab();
        if (withIcon)
          labeledValue = new LabeledValue<>(tabCategory, ReportTreeDesigner.regularProdCaption);
        else
          labeledValue = new LabeledValue<>(tabCategory);

        addProcessor(new TabCategoryNode(this, labeledValue, measureMapper));
      }
    }
  }

}
