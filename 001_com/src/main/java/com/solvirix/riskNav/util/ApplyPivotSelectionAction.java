package com.solvirix.riskNav.util;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Apply pivot selection action.
 */
final class ApplyPivotSelectionAction extends AbstractAction {
  /** Table reference. */
  final WeakReference tableRef;

  /**
   * Constructor.
   *
   * @param key   label
   * @param ref table reference
   */
  ApplyPivotSelectionAction(final String key, final WeakReference ref) {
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

    // Both context and pivot table are read before either null check, so a null context still
    // triggers the pivot lookup.
    final PivotTable olap = pf.getPivotTable();

    if (nav == null) return;

    if (olap == null) return;

    // The positions of the pivot table's selected rows are removed through the OLAP model.
    final List<ComboTuple> selectedPositions = PivotSortUtils.getSelectedPositions(nav.getTabModel().getTabCategory(), olap);

    Messages.removePositions(nav.getOlapModel(), selectedPositions);
  }
}
