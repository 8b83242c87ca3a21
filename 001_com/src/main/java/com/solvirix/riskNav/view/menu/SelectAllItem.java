/*
 * Menu action that sets the owning measure menu's updating flag to true when triggered.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class SelectAllItem extends AbstractAction {

  final MeasureCheckMenu menu;

  SelectAllItem(MeasureCheckMenu owner, String name) {
    super(name);
    menu = owner;
  }

  /**
   * Returning true here keeps the action enabled whatever setEnabled was given.
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    MeasureCheckMenu.setUpdating(menu, true);
  }
}
