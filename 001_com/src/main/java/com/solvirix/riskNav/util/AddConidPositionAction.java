/*
 * Lets the user type a contract id and adds a position for that contract to the portfolio of the
 * table held through a weak reference. The action does nothing if the table is gone or read-only,
 * the dialog is cancelled, or the text is not a positive whole number.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import riskenv.IaTraderIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * Add conid position action.
 */
final class AddConidPositionAction extends AbstractAction {
  /** Table reference. */
  final WeakReference tableRef;

  /**
   * Constructor.
   *
   * @param key   label
   * @param ref   table reference
   */
  AddConidPositionAction(final String key, final WeakReference ref) {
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
    // The weak reference does not keep the table alive, so it may already be cleared when the
    // button is clicked.
    final Portfolio tbl = (Portfolio) tableRef.get();

    if (tbl == null) {
      return;
    }

    // read-only portfolios can't be edited
    if (tbl.isReadOnly()) {
      return;
    }

    final String input = JOptionPane.showInputDialog("Add conid position...");

    if (input != null) {
      try {
        // Text such as "abc" or "12.5" throws here and is ignored by the catch below, so nothing
        // is added.
        final int conid = Integer.parseInt(input);

        // Zero and negative ids are skipped. For example, "42" adds a position for contract 42
        // with 0.0 as its second value.
        if (conid > 0) {
          AppServices.getTrader().addSelectedPosition((VirtualPortfolioIf) tbl.getContext().getPortfolioAnalysis().getPortfolio(), new IaTraderIf.Pos(new ContractID(conid), 0.0));
        }
      } catch (final Exception ignored) {}
    }
  }
}
