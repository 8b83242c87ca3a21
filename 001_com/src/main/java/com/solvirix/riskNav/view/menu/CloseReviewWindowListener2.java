/*
 * Resets an input panel and then hides it, leaving its text field as it is, unlike the
 * clear-and-hide listener.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class CloseReviewWindowListener2 implements ActionListener {

  final InputPanel panel;

  CloseReviewWindowListener2(InputPanel owner) {
    panel = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    InputPanel.reset(panel);
    panel.setVisible(false);
  }
}
