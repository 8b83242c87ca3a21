package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ShowAggregationWindowListener implements ActionListener {
  final ReportMenu2 menu;

  ShowAggregationWindowListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    com.solvirix.riskNav.view.AggregationDialog dialog = ReportMenu2.getAggregationDialog(menu);
    // Created on first use against the OLAP model and placed over the pivot table, then reused.
    if (dialog == null) {
      ReportMenu2.setAggregationDialog(menu, new com.solvirix.riskNav.view.AggregationDialog(ReportMenu2.getContext(menu).getOlapModel()));
      ReportMenu2.getAggregationDialog(menu).setLocationRelativeTo(ReportMenu2.getContext(menu).getPivotTable());
    }
    // Refetched because the local is still null after first creation.
    dialog = ReportMenu2.getAggregationDialog(menu);
    dialog.setVisible(true);
  }
}
