/*
 * Applies the pivot menu item's checked state to risk visibility, both on the quick database's
 * pivot table and in the shared settings object.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ContractRiskAdapter implements ActionListener {

  final RiskNavSettings settings;

  final ReportMenu2 menu;

  ContractRiskAdapter(ReportMenu2 owner, RiskNavSettings riskSettings) {
    menu = owner;
    settings = riskSettings;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // A missing context, portfolio or pivot table ends the handler early, so the setting is left
    // unchanged too.
    if (ReportMenu2.getContext(menu) == null)
      return;
    Portfolio portfolio = ReportMenu2.getContext(menu).getQuickDatabase();
    if (portfolio == null)
      return;
    PivotTable table = portfolio.getPivotTable();
    if (table == null)
      return;
    boolean selected = ReportMenu2.getPivotItem(menu).isSelected();
    table.setRiskVisible(selected);
    settings.setShowRisk(selected);
  }
}
