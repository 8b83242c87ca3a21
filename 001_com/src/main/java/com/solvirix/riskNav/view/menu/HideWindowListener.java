/*
 * Hides the owning input panel without resetting it or clearing its text, so its contents are left
 * in place.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class HideWindowListener implements ActionListener {
  final InputPanel panel;

  HideWindowListener(InputPanel owner) {
    panel = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    panel.setVisible(false);
  }
}
