/*
 * Shows the alarm trees of an AlarmContext in a modeless dialog, one tab per store key, each tab a
 * scrolled JTree with its root hidden and its rows expanded. The constructor lays out the tab pane
 * and close button, then calls rebuildTrees, which helper classes can also run through the static
 * accessRebuildTrees. createTree registers the shared treeModelListener on each tree's model, and
 * rebuildTrees detaches it from the old trees before replacing them. When no tree has a visible
 * row, one warning tab stands in for the tree tabs.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

/**
 * The dialog that shows the alarm trees, one tab per alarm store key.
 */
public class AlarmTreeDialog extends JDialog {
  
  /**
   * One label instance is shared by every dialog of this class.
   */
  private static final JLabel WARNING_LABEL = new JLabel("<html><p style=\"text-align:center; color: #FF8080; font-size:18px;\"><b>" +
    "In order to keep alarm trees' content refreshed, reopen the dialog if at least one alarm is" +
    " set!");
  
  private final AlarmContext alarmModel;
  
  private final JTabbedPane tabbedPane = new JTabbedPane();
  
  private JButton closeButton = new JButton(RiskNavLanguage.getInstance().getString("RiskNav.OK"));
  
  /**
   * Tabs are added by iterating this HashMap, so their order follows its iteration order, not the
   * order of the model's trees.
   */
  private Map<AlarmStoreKey, JTree> treesByKey = new HashMap<AlarmStoreKey, JTree>();
  
  /**
   * The listener of the close button.
   */
  private ActionListener closeListener = new DialogCloseButtonListener(this);
  
  /**
   * Added to each tree model in createTree and removed again at the start of rebuildTrees.
   */
  private TreeModelListener treeModelListener = new TreeModelChangeListener(this);
  
  /**
   * Updates the JTrees displayed at each tab according to the model.
   */
  private void rebuildTrees() {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    // Starts true only before the first build; on a rebuild it is reset to false and turns true
    // once any new tree has a row. Example: two keys whose trees have 0 and 3 rows give false |
    // true = true, so the tree tabs are shown.
    boolean mdCentury = treesByKey.isEmpty();
    if (nsInputStatus != null) {
        if (!mdCentury) {
            for (JTree tree : treesByKey.values()) {
                // Detaching first keeps the models of discarded trees from calling back into this
                // dialog.
                tree.getModel().removeTreeModelListener(treeModelListener);
            }
        }
        treesByKey.clear();
        tabbedPane.removeAll();
        mdCentury = false;
    }
    for (Map.Entry<AlarmStoreKey, TreeModel> treeEntry : alarmModel.getTrees().entrySet()) {
      TreeModel model = treeEntry.getValue();
      JTree tree = createTree(model, alarmModel);
      treesByKey.put(treeEntry.getKey(), tree);
      if (nsInputStatus == null) {
          break;
      }
      // The row count is read after createTree expanded the tree, so zero means the tree has
      // nothing to show.
      mdCentury = mdCentury | (tree.getRowCount() > 0);
    }
    // With no rows in any tree, the dialog shrinks from its 800x600 start to 600x400 and shows
    // only the warning tab.
    if (!mdCentury) {
      setSize(new Dimension(600, 400));
      tabbedPane.add("WARNING!", WARNING_LABEL);
      if (nsInputStatus != null) {
        return;
      }
    }
    for (Map.Entry<AlarmStoreKey, JTree> treeEntry : treesByKey.entrySet()) {
      // The tree sits in a BorderLayout panel inside the scroll pane, so a tall tree scrolls
      // within its tab.
      JPanel panel = new JPanel(new BorderLayout());
      JScrollPane scrollPane = new JScrollPane(panel);
      panel.add(treeEntry.getValue(), BorderLayout.CENTER);
      String tabTitle = describe(alarmModel.getPortfolio(), treeEntry.getKey());
      tabbedPane.add(tabTitle, scrollPane);
      if (nsInputStatus == null) {
        break;
      }
    }
  }
  
  /**
   * Builds the tab title from the key's clearing, the account name looked up on the portfolio, and
   * the model name found through ModelSelection.
   */
  private static String describe(Portfolio portfolio, AlarmStoreKey key) {
    // Tab title example: clearing X, acc: its account name, model: its model name, each looked up
    // on the portfolio (the model through ModelSelection).
    return "clearing: " + key.getClearing() + ", acc: " + portfolio.getAccountName(key.getAccount())
        + ", model: " + com.solvirix.riskNav.model.ModelSelection.of(key.getModel()).getModelName();
  }
  
  /**
   * Creates a new modeless dialog of the given title and content model.
   * @param title The dialog title.
   * @param alarmModel The model of alarms data.
   */
  public AlarmTreeDialog(String title, AlarmContext alarmModel) {
    super(Directory.getInstance().getIaAdapter().getTopmostWindow(), title, Dialog.ModalityType.MODELESS);
    this.alarmModel = alarmModel;
    JPanel panel = new JPanel(new BorderLayout());
    setContentPane(panel);
    JPanel detailPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    detailPanel.add(closeButton);
    closeButton.addActionListener(closeListener);
    panel.add(detailPanel, BorderLayout.SOUTH);
    add(tabbedPane, BorderLayout.CENTER);
    setSize(new Dimension(800, 600));
    rebuildTrees();
  }
  
  private JTree createTree(TreeModel model, AlarmContext alarmModel) {
    JTree tree = new JTree(model);
    tree.setRootVisible(false);
    tree.addMouseListener(new OptionPortfolioTreeClickListener(this, tree, alarmModel));
    tree.getModel().addTreeModelListener(treeModelListener);
    tree.setCellRenderer(new AlarmTreeCellRenderer(alarmModel));
    expandAllRows(tree);
    return tree;
  }
  
  private static void expandAllRows(JTree tree) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    // getRowCount is re-read on every pass, so rows revealed by expanding are expanded too.
    // Example: two top rows where row 0 has two children give 2 rows; expanding row 0 makes 4, and
    // the loop goes on to rows 1 to 3.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
      if (nsInputStatus == null) {
        break;
      }
    }
  }

  /** @see #showRelativeTo(PivotTable) */
  public void showSummary(PivotTable pivotTable) {
    showRelativeTo(pivotTable);
  }

  public void showRelativeTo(PivotTable pivotTable) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
      boolean isAlarmItem = isVisible();
      // On first display the dialog is placed over the pivot table and shown, returning before the
      // focus step; an already visible dialog is only brought to front.
      if (!isAlarmItem) {
        this.setLocationRelativeTo(pivotTable);
        this.setVisible(true);
        if (nsInputStatus != null) {
          return;
        }
      }
      toFront();
    }
    closeButton.grabFocus();
  }

  @Override
  public String toString() {
    return this.getClass().getName() + "[" + this.getTitle() + "]";
  }

  // Accessors used by the helper classes of this dialog.

  static JButton getCloseButton(AlarmTreeDialog dialog) {
    return dialog.closeButton;
  }

  static void accessRebuildTrees(AlarmTreeDialog dialog) {
    dialog.rebuildTrees();
  }

}
