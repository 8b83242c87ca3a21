/*
 * Shows the aggregation dialog held by the report menu, creating it on first use and placing it
 * relative to the pivot table.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.solvirix.riskNav.view.AggregationDialogContent;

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
    BasicDialog<AggregationDialogContent> dialog = ReportMenu2.getAggregationDialog(menu);
    // Only a newly created dialog is positioned, so later opens do not move it again.
    if (dialog == null) {
      ReportMenu2.setAggregationDialog(menu, AggregationDialogContent.createDialog(ReportMenu2.getContext(menu)));
      ReportMenu2.getAggregationDialog(menu).setLocationRelativeTo(ReportMenu2.getContext(menu).getPivotTable());
    }
    // Read back because the local variable is still null after creation.
    dialog = ReportMenu2.getAggregationDialog(menu);
    dialog.setVisible(true);
  }
}
