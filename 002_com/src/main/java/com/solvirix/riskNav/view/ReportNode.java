/*
 * A tree node for one report under a tab category node. It resolves its report through a
 * RiskMeasureMapper and builds the layout configuration panel only on the first request. OK and
 * cancel reach that panel only after it exists, so a report that was never opened ignores them.
 * Equality and hash code use the toString text.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf.RiskMeasureConfigPanelIf;

/**
 * Tree node holding the configuration panel of a single report.<br>
 * The panel is created lazily.
 */
public class ReportNode extends OKCancelNode<LabeledValue<ReportId>>
{
  private RiskMeasureConfigPanelIf panel;

  public ReportNode(TabCategoryNode parent, LabeledValue<ReportId> reportId)
  {
    super(parent, reportId, reportId.toString());
  }

  @Override
  public void onOK()
  {
    if (panel != null)
      panel.onOK();
  }

  @Override
  public void onCancel()
  {
    if (panel != null)
      panel.onCancel();
  }

  public Report findReport(RiskMeasureMapper measureMapper)
  {
    // The cast expects the parent passed to the constructor to be a TabCategoryNode. The category
    // comes from the parent's value and the report id from this node's own value.
    TabCategoryNode tabNode = (TabCategoryNode) getParent();
    TabCategory category = LabeledValue.peekValue(tabNode.getValue());
    ReportId rid = LabeledValue.peekValue(getValue());

    return measureMapper.resolveReport(category, rid);
  }

  /**
   * Returns the report layout configuration panel, creating it on the first
   * call. Not thread safe.
   * 
   * @param measureMapper
   *          mapper
   * @return configuration panel
   */
  public RiskMeasureConfigPanelIf getConfigPanel(RiskMeasureMapper measureMapper)
  {
    if (panel == null)
    {
      Report report = findReport(measureMapper);

      // The panel is cached after the first call, so a later call with a different mapper still
      // returns the first panel.
      panel = Directory.getInstance().getIaAdapter().getGuiTools()
          .createReportLayoutConfigPanel(measureMapper.getVisibleMeasures(report), measureMapper
              .getMeasureSet(report), measureMapper.getAllMeasures(report), MeasureRegistry.KNOWN_MEASURES, measureMapper
              .listSetter(report));
      TitledBorder tb = BorderFactory.createTitledBorder(getParent().toString() + " - " + getValue().caption);
      panel.getComponent().setBorder(tb);
    }
    return panel;
  }

  static RiskMeasureConfigPanelIf getPanel(ReportNode node)
  {
    return node.panel;
  }

  @Override
  public int hashCode()
  {
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    // Nodes with the same toString text are equal, and hashCode uses the same text, so equal nodes
    // hash alike.
    return (other != null) && toString().equals(other.toString());
  }
}
