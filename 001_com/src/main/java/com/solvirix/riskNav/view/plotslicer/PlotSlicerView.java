package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.tps.ExpirySelection;
import com.solvirix.riskNav.model.tps.PositionFilter;

import java.util.Set;

/**
 * The plot slicer of a tab: follows its slicer settings, keeps the selected slicers and computes
 * the value range of a slicer for an expiry and slicer value.
 */
public interface PlotSlicerView extends SelectionHandler {
    /** The slicer of a tab without slicing: values from the default source, changes ignored. */
    PlotSlicerView DEFAULT = new NoOpSlicerListener();

    /**
     * The value range of the slicer for the expiry and slicer value given.
     */
    RangeBounds computeValue(SlicerId id, ExpirySelection exp, SlicerValue<?> symbol);

    void dispose();

    /**
     * Replaces the whole set of selected slicers.
     */
    void setSelected(Set<SlicerId> selected);

    void reset();

    /**
     * Called with the new position filter and the slicer data that goes with it.
     */
    void onSelectionChanged(PositionFilter currentSelection, SlicerDataStore newSlicers);
}
