/*
 * Passes the forward-second item's checked state to the subscription manager's paused flag
 * whenever the item fires, so checked sets it and unchecked clears it.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ForwardSecondCheckBoxListener implements ActionListener {

  final ReportMenu2 menu;

  ForwardSecondCheckBoxListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    ReportMenu2.getSubscriptionManager(menu).setPausedFlag(ReportMenu2.getForwardSecondItem(menu).isSelected());
  }
}
