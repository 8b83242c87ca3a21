package com.solvirix.riskNav.model.alarm;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model over the root node of an {@link AlarmCache}.
 */
class AlarmTreeModel extends DefaultTreeModel {

  /**
   * The AlarmModel.
   */
  final AlarmCache alarmModel;

  /**
   * Create a new AlarmTable model.
   *
   * @param alarmModel the alarm model to reflect
   */
  public AlarmTreeModel(AlarmCache alarmModel) {
    // The root is fixed at construction; refresh reports changes below it but never swaps it.
    super(AlarmCache.getRootNode(alarmModel));
    this.alarmModel = alarmModel;
  }

  /**
   * Refresh the whole tree structure from the root.
   */
  public void refresh() {
    // Marks the whole tree as changed from the root, so listeners rebuild every node.
    fireTreeStructureChanged(root, new TreeNode[] { root }, null, null);
  }

}
