/*
 * Listener for the review item that reads the owning menu's cached contract and passes it to that
 * menu's dialog-showing method.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Opens the sensitivity dialog for the menu's current contract
 */
class SensitivityClickListener implements ActionListener {
  final ContractSensitivityMenu owner;
  SensitivityClickListener(ContractSensitivityMenu menu) {
    this.owner = menu;
  }
  @Override
  public void actionPerformed(final ActionEvent e) {
    ContractSensitivityMenu.showContractInfo(owner, ContractSensitivityMenu.getContractInfo(owner));
  }
}
