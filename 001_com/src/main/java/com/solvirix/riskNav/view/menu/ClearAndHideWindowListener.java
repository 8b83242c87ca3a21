/*
 * Closes an input panel by emptying its text field, resetting the panel, then hiding it.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// clear the text and hide window
@SuppressWarnings("serial")
class ClearAndHideWindowListener implements ActionListener {

  final InputPanel panel;

  ClearAndHideWindowListener(InputPanel owner) {
    panel = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Emptying the field means the next showing starts blank.
    InputPanel.getTextField(panel).setText("");
    InputPanel.reset(panel);
    panel.setVisible(false);
  }
}
