package com.solvirix.riskNav.view.alarm;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Rebuilds the trees of an {@link AlarmTreeDialog} whenever one of its alarm trees changes, on the
 * event thread.
 */
class TreeModelChangeListener implements TreeModelListener {
  final AlarmTreeDialog owner;

  TreeModelChangeListener(AlarmTreeDialog owner) {
    this.owner = owner;
  }

  private void rebuild() {
    SwingUtilities.invokeLater(() -> AlarmTreeDialog.accessRebuildTrees(owner));
  }

  @Override
  public void treeNodesChanged(TreeModelEvent e) {
    rebuild();
  }

  @Override
  public void treeNodesInserted(TreeModelEvent e) {
    rebuild();
  }

  @Override
  public void treeNodesRemoved(TreeModelEvent e) {
    rebuild();
  }

  @Override
  public void treeStructureChanged(TreeModelEvent e) {
    rebuild();
  }
}
