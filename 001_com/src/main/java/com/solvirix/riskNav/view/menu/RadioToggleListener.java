/*
 * Sets the portfolio's selected option to the inverse of one radio item's state when that item
 * fires.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

@SuppressWarnings("serial")
class RadioToggleListener implements ActionListener {

  final Portfolio portfolio;

  final ReportMenu2 menu;

  final JRadioButtonMenuItem item;

  RadioToggleListener(ReportMenu2 owner, Portfolio quickDatabase, JRadioButtonMenuItem radioItem) {
    menu = owner;
    portfolio = quickDatabase;
    item = radioItem;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Example: if the item is selected after the click, setSelectedOption receives false; if it is
    // not selected, it receives true.
    portfolio.setSelectedOption(!item.isSelected());
  }
}
