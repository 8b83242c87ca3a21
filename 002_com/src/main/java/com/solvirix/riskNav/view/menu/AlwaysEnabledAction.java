/*
 * Action that reports itself enabled regardless of state and, when fired, calls
 * RiskMeasureMenu.applyAllTo with its host menu and true.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * Action that always reports itself as enabled.
 */
class AlwaysEnabledAction extends AbstractAction {
  final RiskMeasureMenu menuHost;
  AlwaysEnabledAction(RiskMeasureMenu menu, String title) {
    super(title);
    this.menuHost = menu;
  }
  @Override
  public boolean isEnabled() {
    return true;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    RiskMeasureMenu.applyAllTo(menuHost, true);
  }
}
