/*
 * Disposes the given dialog on every action, ignoring the event.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Cancel: the dialog closes without a change.
 */
class CloseDialogAction implements ActionListener
{
  /**
   * Must be non-null, or the first action throws a NullPointerException.
   */
  final JDialog owner;

  CloseDialogAction(JDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.dispose();
  }
}
