/*
 * Shows or hides the pivot table's charts from the layout item's checked state, and stores the
 * same value as the portfolio's show-charts setting.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ForwardLayoutCheckBoxListener implements ActionListener {
  final ReportMenu2 menu;

  ForwardLayoutCheckBoxListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    boolean selected = ReportMenu2.getLayoutItem(menu).isSelected();
    ReportMenu2.getContext(menu).getPivotTable().setChartsVisible(selected);

    // Saving it keeps the setting in step with the view.
    ReportMenu2.getContext(menu).getQuickDatabase().getSubscriptions().getSettings().setShowCharts(selected);
  }
}
