/*
 * Resets the owning input panel, then hides it, in the same order the review-window close listener
 * uses.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class KeyHandler implements ActionListener {

  final InputPanel panel;

  KeyHandler(InputPanel owner) {
    panel = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    InputPanel.reset(panel);
    panel.setVisible(false);
  }
}
