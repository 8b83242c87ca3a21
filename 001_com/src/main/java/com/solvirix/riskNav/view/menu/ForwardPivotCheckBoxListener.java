/*
 * Sets the context's loading flag from the forward-pivot item's checked state each time the item
 * fires; checked sets it true, unchecked false.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ForwardPivotCheckBoxListener implements ActionListener {

  final ReportMenu2 menu;

  ForwardPivotCheckBoxListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    ReportMenu2.getContext(menu).setLoading(ReportMenu2.getForwardPivotItem(menu).isSelected());
  }
}
