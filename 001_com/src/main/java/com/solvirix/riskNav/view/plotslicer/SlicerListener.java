package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.PositionFilter;

import java.util.Set;

/**
 * This interface handles communication between other resources
 * and the slicers dialog
 *
 */
public interface SlicerListener {
   /**
    * Shared listener whose methods all do nothing, usable in place of null.
    */
   SlicerListener EMPTY = new EmptySlicerListener();
   SlicerListener[] EMPTY_ARRAY = new SlicerListener[] {};

   /**
    * set which Slicers are selected
    */
   void setSelected(Set<SlicerId> ids);

   /**
    * reset to default values
    */
   void reset();

   /**
    * called when the selection or the slicer data changes
    */
   void onSelectionChanged(PositionFilter currentSelection, SlicerDataStore newSlicers);
}
