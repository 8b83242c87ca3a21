/*
 * Asks for a value and dumps either a contract id or, if the text is not a number, a symbol
 * through the position manager.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Dump conid action.
 */
final class DumpConidAction extends AbstractAction {
  /**
   * Constructor.
   *
   * @param key   label
   */
  DumpConidAction(final String key) {
    super(key);
  }

  /** Is enabled? */
  @Override
  public boolean isEnabled() {
    return true;
  }

  /** Button clicked. */
  @Override
  public void actionPerformed(final ActionEvent e) {
    final String input = JOptionPane.showInputDialog("Dump conid!");

    if (input != null) {
      try {
        final int conid = Integer.parseInt(input);

        // Any exception thrown here, not only a parse failure, falls through to the symbol dump.
        // For example, "IBM" ends up as dumpSymbol("ibm").
        AppServices.getPositionManager().dumpConid(conid);
      } catch (final Exception ignored) {
        AppServices.getPositionManager().dumpSymbol(input.toLowerCase());
      }
    }
  }
}
