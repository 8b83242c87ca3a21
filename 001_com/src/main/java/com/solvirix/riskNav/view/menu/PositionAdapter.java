/*
 * Runnable that syncs a pair of radio menu items with the portfolio's mode, selecting the pivot
 * item in pivot mode and the other item otherwise.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.Portfolio;

import javax.swing.JRadioButtonMenuItem;

@SuppressWarnings("serial")
class PositionAdapter implements Runnable {

  final JRadioButtonMenuItem pivotModeItem;

  final JRadioButtonMenuItem otherModeItem;

  final Portfolio portfolio;

  final ReportMenu2 menu;

  /**
   * The portfolio is fixed at construction, so each run reflects that one portfolio.
   */
  PositionAdapter(ReportMenu2 owner, Portfolio quickDatabase, JRadioButtonMenuItem pivotItem, JRadioButtonMenuItem otherItem) {
    menu = owner;
    portfolio = quickDatabase;
    pivotModeItem = pivotItem;
    otherModeItem = otherItem;
  }

  @Override
  public void run() {
    if (portfolio.isPivotMode()) {
      pivotModeItem.setSelected(true);
    } else {
      otherModeItem.setSelected(true);
    }
  }
}
