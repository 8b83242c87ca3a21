/*
 * Dialog-side listener that writes each entered value into the owning SlicerDialog's value map,
 * marks its id as selected, and reads values back from that map.
 */
package com.solvirix.riskNav.view.plotslicer;

/**
 * Records the slicer values entered in the slicer dialog.
 */
class SlicerStore implements SlicerListener2 {
   final SlicerDialog owner;

   SlicerStore(SlicerDialog owner) {
      this.owner = owner;
   }

   @Override
   public void storeValue(SlicerId slicerId, Double value) {

      // An id is marked selected as soon as any value is stored for it.
      SlicerDialog.getSelectedSet(owner).add(slicerId);
      SlicerDialog.getSlicerValues(owner).put(slicerId, value);
   }

   @Override
   public double loadValue(SlicerId id) {
      return SlicerDialog.getSlicerValues(owner).get(id);
   }
}
