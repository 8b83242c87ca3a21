/*
 * Swing action that, while the owner editor panel is marked as updating, commits the manual beta
 * editor and then closes its window.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyAction extends AbstractAction {
   final ManualBetaEditorPanel owner;

   ApplyAction(final ManualBetaEditorPanel owner, final String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      try {
         ManualBetaEditorPanel.setUpdating(owner, true);
         owner.commitEditor();
         ManualBetaEditorPanel.closeWindow(owner);
      } finally {
         ManualBetaEditorPanel.setUpdating(owner, false);
      }
   }
}
