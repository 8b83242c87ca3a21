package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JRootPane;

/**
 * Opens the drill-through panel for the table; both table and root pane are held weakly.
 */
final class ShowPanelAction extends AbstractAction {
  /** Table reference. */
  final WeakReference tableRef;
  /** Root pane reference. */
  final WeakReference paneRef;

  /**
   * Constructor.
   *
   * @param key  label
   * @param ref  table reference
   * @param root root pane reference
   */
  ShowPanelAction(final String key, final WeakReference ref, final WeakReference root) {
    super(key);
    tableRef = ref;
    paneRef = root;
  }

  /** Is enabled? */
  @Override
  public boolean isEnabled() {
    return true;
  }

  /** Button clicked. */
  @Override
  public void actionPerformed(final ActionEvent e) {
    final Portfolio tbl = (Portfolio) tableRef.get();
    final JRootPane root1 = (JRootPane) paneRef.get();

    // Either weak reference may have been collected; the click then does nothing.
    if (tbl != null && root1 != null)
      DrillThroughSupport.showDrillThrough(root1, tbl);
  }
}
