/*
 * Swing action that closes its owning slicer dialog without storing anything, while ApplyAction
 * stores the values before it disposes.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the slicer dialog.
 */
class CancelAction extends AbstractAction {
   final SlicerDialog owner;

   CancelAction(SlicerDialog owner, String name) {
      super(name);

      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent ae) {
      owner.dispose();
   }
}
