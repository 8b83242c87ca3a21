/*
 * Swing action that, while the owner beta scenario panel is marked as updating, closes its window
 * and then reverts its changes.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {
   final BetaScenarioPanel owner;

   RefreshAction(final BetaScenarioPanel owner, final String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      try {
         BetaScenarioPanel.setUpdating(owner, true);
         BetaScenarioPanel.closeWindow(owner);
         BetaScenarioPanel.revertChanges(owner);
      } finally {
         // Clears the updating flag even if the close or the revert throws.
         BetaScenarioPanel.setUpdating(owner, false);
      }
   }
}
