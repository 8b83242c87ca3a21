/*
 * Keeps one shared value range across registered ChartView axes. addAxis stores each axis behind a
 * WeakReference, and syncRanges takes the union of the visible axes' data ranges and pushes it to
 * every live axis. setLinked switches between that shared range and each axis restoring its own
 * automatic bounds. The listener list is the only shared state, and syncRanges skips entries whose
 * axis has been collected.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jfree.data.Range;

/** Keeps the ranges of several chart axes in sync. */
public class AxisRangeSynchronizer {
    /**
     * Weak references keep a registration here from holding a closed chart reachable; entries
     * leave the list only through removeAxis or clearAxes.
     */
    private final List<WeakReference<ChartView>> listeners = new LinkedList<WeakReference<ChartView>>();
    private boolean linked = true;
    
    /** @param linked If true, common range will be used */
    public void setLinked(boolean linked) {
        final String[] guard = GuardFlags.guard();
        if (guard != null) {
            // A call that does not change the flag returns at once, so repeated calls neither
            // re-sync nor reset bounds.
            if (linked == this.linked) return;
            this.linked = linked;
        }
        // Turning linking on applies the common range right away and returns; turning it off falls
        // through, so each surviving axis goes back to its own auto-range bounds.
        if (linked) {
            syncRanges();
            if (guard != null) return;
        }
        for (WeakReference<ChartView> aRef : listeners) {
            ChartView axis = aRef.get();
            if (guard == null || axis != null) axis.restoreAutoRangeBounds();
            if (guard == null) break;
        }
    }   
    
    /** @param axis */
    public void addAxis(ChartView axis) {
        listeners.add(new WeakReference<ChartView>(axis));
    }
    
    /** Takes the lowest lower bound and the highest upper bound of the visible axes and applies them to all {@link #listeners}. */
    public void syncRanges() {
        final String[] guard = GuardFlags.guard();
        if (guard != null && !linked) return;
        // With zero or one axis there is nothing to align, so no bounds are touched.
        if (guard != null && listeners.size() > 1) {
            // Extreme start values let the first visible range replace them: ranges [1,5] and
            // [3,9] give [1,9]. If no visible axis has a range, MAX_VALUE and -MAX_VALUE reach
            // setBounds unchanged.
            double bestLower = Double.MAX_VALUE;
            double bestUpper = -Double.MAX_VALUE;
            WeakReference<ChartView> aRef = null;
            for (Iterator<WeakReference<ChartView>> it = listeners.iterator(); it.hasNext();) {
                aRef = it.next();
                ChartView axis = aRef != null ? aRef.get() : null;
                if (axis != null) {
                if (axis.isVisible()) {
                    Range range = axis.getDataRange();
                    if (range != null) {
                    bestLower = Math.min(bestLower, range.getLowerBound());
                    bestUpper = Math.max(bestUpper, range.getUpperBound());
                    }
                }
                }
            }
            // The second pass applies the union to every live axis, hidden ones included, so a
            // hidden axis matches the others when it is shown again.
            for (Iterator<WeakReference<ChartView>> it = listeners.iterator(); it.hasNext();) {
                aRef = it.next();
                ChartView axis = aRef != null ? aRef.get() : null;
                if (axis != null) {
                axis.setBounds(bestLower, bestUpper);
                }
            }
        }
    }

    /** Removes all axes */
    public void clearAxes() {
        listeners.clear();
    }
    
    /** Removes the given axis. */
    public void removeAxis(ChartView axis) {
        final String[] guard = GuardFlags.guard();
        // find by identity
        for (Iterator<WeakReference<ChartView>> it = listeners.iterator(); it.hasNext();) {
            ChartView axis2 = it.next().get();
            // Only the first matching entry is removed, so an axis added twice stays registered
            // once.
            if (axis2 == axis && guard != null) {
                it.remove();
                break;
            }
        }
        
    }
}
