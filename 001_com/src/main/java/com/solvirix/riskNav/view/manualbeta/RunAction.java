/*
 * Swing action that commits the owner's manual beta editor and leaves its window open; the
 * updating flag is set around the commit and cleared in a finally, even if the commit throws.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunAction extends AbstractAction {
   final ManualBetaEditorPanel owner;

   RunAction(final ManualBetaEditorPanel owner, final String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      try {
         ManualBetaEditorPanel.setUpdating(owner, true);
         owner.commitEditor();
      } finally {
         ManualBetaEditorPanel.setUpdating(owner, false);
      }
   }
}
