/*
 * PlotSlicerView that ignores every update, selection and lifecycle callback; computeValue is its
 * only method that does anything.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.ExpirySelection;
import com.solvirix.riskNav.model.tps.PositionFilter;

import java.util.Set;

/**
 * NoOp-Slicer Listener
 */
final class NoOpSlicerListener implements PlotSlicerView {
   @Override
   public RangeBounds computeValue(SlicerId id, ExpirySelection exp, SlicerValue<?> symbol) {
      // Delegates to SlicerValueSource.DEFAULT rather than returning RangeBounds.EMPTY, so callers
      // still get whatever bounds the default source supplies.
      return SlicerValueSource.DEFAULT.valueFor(id, exp, symbol);
   }

   @Override
   public void update(SlicerSetting setting, Object source) {
   }

   @Override
   public void onDetach() {
   }

   @Override
   public void dispose() {
   }

   @Override
   public void setSelected(Set<SlicerId> selected) {
   }

   @Override
   public void reset() {
   }

   @Override
   public void onSelectionChanged(PositionFilter currentSelection,
                                  SlicerDataStore newSlicers) {
   }
}
