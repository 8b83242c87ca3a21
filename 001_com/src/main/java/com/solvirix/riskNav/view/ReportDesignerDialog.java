/*
 * Application-modal dialog that edits a RiskMeasureMapper. A report tree in a scroll pane sits in
 * the left part of a split pane, with OK and Cancel below. Tree selections go to
 * TreeSelectionHandler, and the button and selection listeners reach the tree, model and split
 * pane through the static accessors. refresh copies measure visibility from the category's default
 * report and the current report into the model's settings.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Report designer dialog.
 */
@SuppressWarnings("serial")
public class ReportDesignerDialog extends JDialog
{
  /**
   * Sets up the component models.
   *
   * @param owner the owner window.
   * @param model this dialog edits this model.
   */
  public ReportDesignerDialog(final Window owner, final RiskMeasureMapper model)
  {
    super(owner, ModalityType.APPLICATION_MODAL);
    setTitle(Messages.text("ReportDesigner"));
    this.model = model;

    buildLayout();

    Messages.applyFonts(this, FontType.BASE.getFont(), FontType.BASE_BOLD.getFont());

    // The size is set before the tree width is derived from it. For example, a 600-pixel width
    // gives a 150-pixel tree column at the 0.25 ratio.
    setSize(Messages.dimensionOf(600, 400));
    // The maximum height lets the scroll pane take all the vertical space the split pane offers.
    treeScroll.setPreferredSize(new Dimension((int) (getSize().width * DIVIDER_RATIO), Integer.MAX_VALUE));
    splitPane.setDividerLocation(DIVIDER_RATIO);

    setLocationRelativeTo(owner);
  }


  /**
   * Sets up the layout for this dialog.
   */
  private void buildLayout()
  {
    final JButton okButton = new JButton(Messages.text("OK"));
    okButton.addActionListener(new DialogOkAction(this));

    final JButton cancelButton = new JButton(Messages.text("Cancel"));
    cancelButton.addActionListener(new DialogCancelAction(this));

    // The panel for OK and Cancel buttons
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    splitPane.setLeftComponent(treeScroll);
    splitPane.setRightComponent(Box.createGlue());

    final JPanel cp = new JPanel(new BorderLayout());
    cp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    cp.add(splitPane, BorderLayout.CENTER);
    cp.add(buttonPanel, BorderLayout.SOUTH);

    this.setContentPane(cp);

    tree.addTreeSelectionListener(new TreeSelectionHandler(this));

    // Selecting the current report after the listener is attached lets TreeSelectionHandler see
    // the initial selection.
    tree.selectReport(model.getReport());
  }


  private void refreshReports()
  {
    TabCategory category = model.getTabCategory();
    Collection<ReportId> reports = collectReportIds(category);
    applyReports(category, reports);
  }


  private Collection<ReportId> collectReportIds(final TabCategory category)
  {
    // Insertion order puts the default report first and the current report last. If both share an
    // ID, only one entry is kept.
    Collection<ReportId> reportIds = new LinkedHashSet<>();
    reportIds.add(category.getDefaultReportId());
    Report report = model.getReport();
    if (report != null)
    {
      reportIds.add(report.getReportId());
    }
    return reportIds;
  }


  private void applyReports(final TabCategory category, Collection<ReportId> reportIds)
  {
    RiskNavSettings settings = model.getSettings();
    // Reports are applied in order, so where both reports allow a measure, the current report's
    // visibility wins.
    for (ReportId reportId : reportIds)
    {
      // IDs the tree does not contain for this category are skipped, as are reports the model
      // cannot resolve.
      if (tree.hasReport(category, reportId))
      {
        Report report = model.resolveReport(category, reportId);
        if (report == null)
        {
          continue;
        }

        for (RiskMeasure measure : RiskMeasure.GLOBALS)
        {
          // Measures the report does not allow keep whatever visibility the settings already hold.
          boolean isAllowed = report.isAllowed(measure);
          // Only measures the report allows get their visibility updated
          if (isAllowed)
          {
            boolean isVisible = report.isVisible(measure);
            settings.setMeasureVisible(measure, isVisible);
          }
        }
      }
    }
  }


  /** Accessors used by the dialog's listeners. */
  static ReportTree getTree(ReportDesignerDialog dialog)
  {
    return dialog.tree;
  }


  static void refresh(ReportDesignerDialog dialog)
  {
    dialog.refreshReports();
  }


  static RiskMeasureMapper getModel(ReportDesignerDialog dialog)
  {
    return dialog.model;
  }


  static JSplitPane getSplitPane(ReportDesignerDialog dialog)
  {
    return dialog.splitPane;
  }


  /**
   * Share of the dialog width given to the tree, used for both the preferred width and the divider
   * position.
   */
  private static final double DIVIDER_RATIO = 0.25;

  private final RiskMeasureMapper model;
  private final ReportTree tree = new ReportTree();
  private final JScrollPane treeScroll = new JScrollPane(tree);
  private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
}
