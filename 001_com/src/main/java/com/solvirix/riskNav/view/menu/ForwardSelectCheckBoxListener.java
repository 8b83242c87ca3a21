/*
 * Enables or disables updates of the context's scan plots view from the selection item's checked
 * state; checking enables updates, unchecking stops them.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ForwardSelectCheckBoxListener implements ActionListener {
  final ReportMenu2 menu;

  ForwardSelectCheckBoxListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    ReportMenu2.getContext(menu).getScanPlotsView().setUpdateEnabled(ReportMenu2.getSelectionItem(menu).isSelected());
  }
}
