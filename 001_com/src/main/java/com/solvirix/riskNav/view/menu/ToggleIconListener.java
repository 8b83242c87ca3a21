/*
 * Mirrors a menu toggle item onto the pivot table's toggle action by updating the item's icon,
 * setting the action's button, then running the action.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class ToggleIconListener implements ActionListener {
  final ReportMenu2 menu;

  ToggleIconListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // A selected item shows the button's plain icon, and an unselected one shows its selected
    // icon.
    ReportMenu2.getToggleItem(menu).setIcon(ReportMenu2.getToggleItem(menu).isSelected() ? ReportMenu2.getContext(menu).getPivotTable().getToggleAction().getButton().getIcon() : ReportMenu2.getContext(menu).getPivotTable().getToggleAction().getButton().getSelectedIcon());
    // The button gets the inverse of the item's state before the action runs with it as source.
    ReportMenu2.getContext(menu).getPivotTable().getToggleAction().getButton().setSelected(!ReportMenu2.getToggleItem(menu).isSelected());
    ReportMenu2.getContext(menu).getPivotTable().getToggleAction().actionPerformed(new ActionEvent(ReportMenu2.getContext(menu).getPivotTable().getToggleAction().getButton(), 0, null));
  }
}
