/*
 * Runnable that calls setSlicerFilter on a TPS manager with a null owner and the shared empty id
 * set; SlicerController queues it and runs it on reset.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.AbstractTpsManager;

class DefaultSelectionTask implements Runnable {
   final AbstractTpsManager model;
   final SlicerController owner;

   DefaultSelectionTask(SlicerController owner, AbstractTpsManager model) {
      this.owner = owner;
      this.model = model;
   }

   @Override
   public void run() {
      model.setSlicerFilter(null, SlicerController.getEmptySlicerIds());
   }
}
