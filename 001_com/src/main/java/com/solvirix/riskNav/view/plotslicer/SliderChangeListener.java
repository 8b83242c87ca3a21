/*
 * ChangeListener on a SlicerSpinner that passes the spinner's slicer id and current value to its
 * listener's storeValue, but only when SlicerSpinner.isUpdating returns true.
 */
package com.solvirix.riskNav.view.plotslicer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Passes the spinner's value on to its slicer listener.
 */
class SliderChangeListener implements ChangeListener {
   final SlicerSpinner owner;

   SliderChangeListener(SlicerSpinner owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent ce) {
      if (SlicerSpinner.isUpdating(owner))
         SlicerSpinner.getListener(owner).storeValue(SlicerSpinner.getSlicerId(owner), owner.getValue());
   }
}
