/*
 * SlicerListener whose three callbacks do nothing; SlicerListener.EMPTY holds an instance for
 * callers that need a listener ignoring every event.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.PositionFilter;

import java.util.Set;

final class EmptySlicerListener implements SlicerListener {
   @Override
   public void reset() {
   }

   @Override
   public void setSelected(Set<SlicerId> ids) {
   }

   @Override
   public void onSelectionChanged(PositionFilter currentSelection,
                                  SlicerDataStore newSlicers) {
   }
}
