/*
 * SlicerObserver with empty methods, used as SlicerObserver.NONE when nothing should react to
 * slicer events.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;

import java.util.Set;

final class NullSlicerObserver implements SlicerObserver {
	@Override
	public void reset() {
	}

	@Override
	public void setSelectedIds(Set<SlicerId> ids) {
	}

	@Override
	public void onFilterChanged(ScanFilter filter, SlicerValueCache delta) {
	}
}
