/*
 * Looks up range bounds for a slicer, expiry selection and slice level; DEFAULT returns
 * RangeBounds.EMPTY for every lookup.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.ExpirySelection;

public interface SlicerValueSource {
    SlicerValueSource DEFAULT = new DefaultValueSource();

    RangeBounds valueFor(SlicerId slicerId, ExpirySelection key, SlicerValue<?> sliceLevel);
}
