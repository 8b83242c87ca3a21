/*
 * Swing action that reverts the owner's manual beta editor and then closes its window, without
 * setting the panel's updating flag around either step.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction extends AbstractAction {
   final ManualBetaEditorPanel owner;

   ResetAction(final ManualBetaEditorPanel owner, final String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      ManualBetaEditorPanel.revertEditor(owner);
      ManualBetaEditorPanel.closeWindow(owner);
   }
}
