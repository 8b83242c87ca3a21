/*
 * Passes the forward-first item's checked state straight to the subscription manager as its
 * suspended flag, so checked means suspended and unchecked means not suspended.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ForwardFirstCheckBoxListener implements ActionListener {

  final ReportMenu2 menu;

  ForwardFirstCheckBoxListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    ReportMenu2.getSubscriptionManager(menu).setSuspended(ReportMenu2.getForwardFirstItem(menu).isSelected());
  }
}
