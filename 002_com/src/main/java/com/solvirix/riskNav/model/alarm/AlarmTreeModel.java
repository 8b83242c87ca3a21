package com.solvirix.riskNav.model.alarm;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model over the root node of an {@link AlarmStore}.
 */
class AlarmTreeModel extends DefaultTreeModel {

  /**
   * The AlarmContext.
   */
  final AlarmStore alarmModel;

  /**
   * Create a new AlarmTable model.
   *
   * @param alarmModel the alarm model to reflect
   */
  public AlarmTreeModel(AlarmStore alarmModel) {
    // The root is fixed at construction; refresh reports changes below it but never swaps it.
    super(AlarmStore.getRootNode(alarmModel));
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
