/*
 * Opens the drilling dialog stored in the report menu, creating it from the context's view and
 * window on the first click and centring it on the pivot table only then.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ShowDrillingWindowListener implements ActionListener {
  final ReportMenu2 menu;

  ShowDrillingWindowListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    com.solvirix.riskNav.view.DrillingDialog dd = ReportMenu2.getDrillingDialog(menu);
    if (dd == null) {
      ReportMenu2.setDrillingDialog(menu, new com.solvirix.riskNav.view.DrillingDialog(ReportMenu2.getContext(menu).getView(), ReportMenu2.getContext(menu).getWindow()));
      ReportMenu2.getDrillingDialog(menu).setLocationRelativeTo(ReportMenu2.getContext(menu).getPivotTable());
    }
    // Read back because dd stays null after the dialog is created above.
    dd = ReportMenu2.getDrillingDialog(menu);
    dd.setVisible(true);
  }
}
