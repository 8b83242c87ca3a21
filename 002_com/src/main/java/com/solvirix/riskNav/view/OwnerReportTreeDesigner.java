/*
 * Finds report tree nodes from a path of a tab category followed by a report key. When the
 * requested category or report is not found, it falls back to the category caption or report id of
 * the factory's current report window.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.MoreCollections;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;

class OwnerReportTreeDesigner extends ReportTreeDesigner {

  final ReportWindowFactory factory;

  OwnerReportTreeDesigner(ReportWindowFactory factory, RiskMeasureMapper riskmap) {
    super(riskmap);
    this.factory = factory;
  }

  @Override
  public ValueTreeNode<?> findNodeByPath(List<?> path) {
    if (MoreCollections.isNullOrEmpty(path))
      return null;
    Object obj = path.get(0);
    if (!(obj instanceof TabCategory))
      return null;
    TabCategory tabCategory = (TabCategory) obj;
    if (!tabCategory.hasOLAPRelatedMenuItems()) {
      return null;
    }

    ValueTreeNode<?> node;
    // The category option's selected state is passed as findNode's flag; the fallback lookup below
    // passes false instead.
    node = ReportWindowFactory.findNode(getRootNode(), tabCategory.getCaption(),
        ReportWindowFactory.getCategoryOption(factory).isSelected());
    if (node == null) {
      node = ReportWindowFactory.findNode(getRootNode(),
          ReportWindowFactory.getReportWindow(factory).getReport().getTabCategory().getCaption(),
          false);
    }

    if (node == null)
      return null;
    // A path holding only the category yields null even when the category node exists, because
    // only the child found under it is returned.
    if (path.size() <= 1)
      return null;

    obj = path.get(1);
    ValueTreeNode<?> child = ReportWindowFactory.findNode(node, obj.toString(),
        ReportWindowFactory.getReportOption(factory).isSelected());
    if (child == null) {
      child = ReportWindowFactory.findNode(node, ReportWindowFactory.getReportWindow(factory).getReport().getReportId()
          .toString(), false);
    }

    return child;
  }

}
