package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

/**
 * Reset positions action.
 */
final class ResetPositionsAction extends AbstractAction {
  /** Table reference. */
  final WeakReference tableRef;

  /**
   * Constructor.
   *
   * @param key   label
   * @param ref   table reference
   */
  ResetPositionsAction(final String key, final WeakReference ref) {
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
    // The table is held weakly, so it may have been collected; every later step needs it.
    final Portfolio tbl = (Portfolio) tableRef.get();

    if (tbl == null) return;

    // reset positions
    AppServices.getPositionManager().resetPositions(true);
    System.out.println("-- reset positions --");

    resetNodePositions(tbl, true);

    final RiskNavContext nav = tbl.getContext();

    // With no context there is no positions model to refresh; the node resets above still stand.
    if (nav == null) return;
    else nav.getScanPlotsView().updateCharts(true, false);
  }

  /**
   * Resets positions on node and all the child nodes.
   *
   * @param pf      portfolio
   * @param posOnly whether the alternate product portfolios of OSA nodes are reset too
   */
  private void resetNodePositions(final Portfolio pf, final boolean posOnly) {
    // Recursion is at most one level deep: alternate portfolios are visited with posOnly false, so
    // their OSA nodes do not descend again.
    for (final ProductPortfolio node : pf.getStructure().getAllTabs()) {
      // reset node position
      if (node != null) resetNode(node.getAggregationModel());

      // alternate products are only visited for OSA nodes and not again from an alternate
      if (!posOnly || !(node instanceof OsaPortfolio)) continue;

      // reset positions for alternate products
      for (final OsaType osa : OsaType.values()) {
        Portfolio pf2 = ((OsaPortfolio) node).getAlternatePortfolio(osa);
        if (pf2 != null) resetNodePositions(pf2, false);
      }
    }
  }

  /**
   * Resets positions on a node.
   *
   * @param node aggregation model of the node
   */
  private void resetNode(final BaseAggregationModel node) {
    // The positions are read again before the result is computed again.
    node.clear();
    node.update();
  }
}
