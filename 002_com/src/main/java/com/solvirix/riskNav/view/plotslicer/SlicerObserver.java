/*
 * Receives slicer selection changes, reset requests and filter-specific value deltas. NONE and
 * EMPTY_ARRAY are shared defaults.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;

import java.util.Set;

public interface SlicerObserver {
	SlicerObserver NONE = new NullSlicerObserver();
	SlicerObserver[] EMPTY_ARRAY = new SlicerObserver[0];

	void setSelectedIds(Set<SlicerId> ids);

	void reset();

	void onFilterChanged(ScanFilter filter, SlicerValueCache delta);
}
