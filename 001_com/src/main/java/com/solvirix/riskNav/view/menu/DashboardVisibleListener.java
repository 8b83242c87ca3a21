package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.StatusBarView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Listener for show dashboard check box.
 */
 @SuppressWarnings("serial")
class DashboardVisibleListener implements ActionListener {
  final ReportMenu2 menu;

  DashboardVisibleListener(ReportMenu2 owner) {
    menu = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Nothing happens without a context or a main panel, and then the flag is not saved either.
    if (ReportMenu2.getContext(menu) == null)
      return;

    StatusBarView mainPanel = ReportMenu2.getContext(menu).getStatusBarView();

    if (mainPanel == null)
      return;
    // The state is read from the event source, so this listener must be attached only to a check
    // box menu item.
    boolean state = ((JCheckBoxMenuItem)event.getSource()).isSelected();

    Portfolio portfolio = ReportMenu2.getContext(menu).getQuickDatabase();
    mainPanel.setPortfolioVisible(portfolio, state);

    // The same state is applied to the view, to the portfolio's settings (when one is loaded) and to
    // the saved flag.
    if (portfolio != null)
      portfolio.getSubscriptions().getSettings().setShowLegend(state);

    Messages.saveFlag("RN.DashboardVisible", state);
  }
}
