/*
 * Reloads the navigator context of the table held through a weak reference when the button is
 * clicked. Nothing happens if the table has been collected, has no context or is read-only.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

/**
 * Refresh action.
 */
final class RefreshAction extends AbstractAction {
  /** Table reference. */
  final WeakReference tableRef;

  /**
   * Constructor.
   *
   * @param key   label
   * @param ref table reference
   */
  RefreshAction(final String key, final WeakReference ref) {
    super(key);
    tableRef = ref;
  }

  /** Is enabled? */
  @Override
  public boolean isEnabled() {
    return true;
  }

  /** Button clicked. */
  @Override
  public void actionPerformed(final ActionEvent e) {
    final Portfolio pf = (Portfolio) tableRef.get();

    if (pf == null) return;

    final RiskNavContext nav = pf.getContext();

    // The context is checked for null before the read-only test, so a table without a context is
    // never reloaded.
    if (nav != null && !pf.isReadOnly())
      nav.reload();
  }
}
