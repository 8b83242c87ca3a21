/*
 * Opens the percent settings dialog cached in the report menu, building it from the context's OLAP
 * model on first use and positioning it relative to the pivot table only then.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// show %-settings dialog
@SuppressWarnings("serial")
class ShowPercentSettingsWindowListener implements ActionListener {
  final ReportMenu2 menu;

  ShowPercentSettingsWindowListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    com.solvirix.riskNav.view.PercentSettingsDialog dialog = ReportMenu2.getSettingsDialog(menu);
    if (dialog == null) {
      ReportMenu2.setSettingsDialog(menu, new com.solvirix.riskNav.view.PercentSettingsDialog(ReportMenu2.getContext(menu).getOlapModel()));
      ReportMenu2.getSettingsDialog(menu).setLocationRelativeTo(ReportMenu2.getContext(menu).getPivotTable());
    }
    // Fetched again, since the local one is null right after creation.
    dialog = ReportMenu2.getSettingsDialog(menu);
    dialog.setVisible(true);
  }
}
