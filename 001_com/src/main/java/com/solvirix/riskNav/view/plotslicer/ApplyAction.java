package com.solvirix.riskNav.view.plotslicer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Stores the slicer values and closes the slicer dialog.
 */
class ApplyAction extends AbstractAction {
   final SlicerDialog owner;

   ApplyAction(SlicerDialog owner, String name) {
      super(name);

      this.owner = owner;
   }

   /**
    * Values are stored before the dialog is disposed.
    */
   @Override
   public void actionPerformed(ActionEvent ae) {
      SlicerDialog.invokeStore(owner);
      owner.dispose();
   }
}
