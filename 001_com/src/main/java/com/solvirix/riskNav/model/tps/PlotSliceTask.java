/*
 * Carries a filter and slice data to a single plot slicer listener; the constructor only stores
 * its arguments, and run makes one selection-changed call with the filter and slice.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.view.plotslicer.SlicerDataStore;
import com.solvirix.riskNav.view.plotslicer.SlicerListener;

/**
 * Passes the filter and slice data to the plot slicer listener.
 */
class PlotSliceTask implements Runnable {
    final SlicerListener slicer;
    final PositionFilter context;
    final SlicerDataStore slice;
    final AbstractTpsManager owner;

    /*package*/ PlotSliceTask(AbstractTpsManager manager, SlicerListener obj, PositionFilter filter, SlicerDataStore slice) {
        owner = manager;
        slicer = obj;
        context = filter;
        this.slice = slice;
    }

    @Override
    public void run() {
        // Exceptions from the listener propagate to the executing thread.
        slicer.onSelectionChanged(context, slice);
    }

}
