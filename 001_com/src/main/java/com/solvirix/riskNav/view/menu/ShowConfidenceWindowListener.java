/*
 * Opens the confidence settings dialog kept by the report menu, building it from the context and
 * positioning it beside the pivot table only on first use.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.solvirix.riskNav.view.ConfidenceSettingsContent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// show confidence interval dialog
@SuppressWarnings("serial")
class ShowConfidenceWindowListener implements ActionListener {
  final ReportMenu2 menu;

  ShowConfidenceWindowListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Without a context no dialog can be built, so the click is ignored.
    if (ReportMenu2.getContext(menu) == null)
      return;
    BasicDialog<ConfidenceSettingsContent> dialog = ReportMenu2.getConfidenceDialog(menu);
    if (dialog == null) {
      ReportMenu2.setConfidenceDialog(menu, ConfidenceSettingsContent.createDialog(ReportMenu2.getContext(menu)));
      ReportMenu2.getConfidenceDialog(menu).setLocationRelativeTo(ReportMenu2.getContext(menu).getPivotTable());
    }
    // Fetched again since the local copy is null when the dialog was just created.
    dialog = ReportMenu2.getConfidenceDialog(menu);
    dialog.setVisible(true);
  }
}
