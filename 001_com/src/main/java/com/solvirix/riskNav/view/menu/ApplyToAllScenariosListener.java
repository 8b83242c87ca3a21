/*
 * Copies the apply-all menu item's checked state into the OSA state of each portfolio returned by
 * the quick database's OSA set.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.OsaPortfolio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ApplyToAllScenariosListener implements ActionListener {
  final ReportMenu2 menu;

  ApplyToAllScenariosListener(ReportMenu2 menu) {
    this.menu = menu;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // An empty OSA set leaves nothing changed.
    for (OsaPortfolio osa : ReportMenu2.getContext(menu).getQuickDatabase().getOsaSet().getAll())
      osa.getOsaState().setApplyToAll(ReportMenu2.getApplyAllItem(menu).isSelected());
  }
}
