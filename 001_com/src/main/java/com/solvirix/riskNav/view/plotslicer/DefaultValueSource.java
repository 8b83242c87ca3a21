/*
 * Supplies a value source that answers every lookup with RangeBounds.EMPTY, whatever slicer,
 * expiry selection or slice level is passed.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.ExpirySelection;

final class DefaultValueSource implements SlicerValueSource {
    @Override
    public RangeBounds valueFor(SlicerId slicerId, ExpirySelection key, SlicerValue<?> sliceLevel) {
        return RangeBounds.EMPTY;
    }
}
