package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Takes the picker's selected contract as the owner's new contract each time the component
 * becomes visible.
 */
class ShownListener extends ComponentAdapter {
   final NewRefContractItem owner;

   ShownListener(final NewRefContractItem owner) {
      this.owner = owner;
   }

   @Override
   public void componentShown(final ComponentEvent event) {
      // The column index comes from the owner's table, so the table must exist before the
      // component is first shown.
      NewRefContractItem.setNewContract(owner, NewRefContractItem.getTable(owner).getSelectedContractId());
   }
}
