/*
 * Do-nothing PlotSlicer behind PlotSlicer.NO_OP. Every notification method returns without acting,
 * so callers can hold a slicer reference without null checks. Value lookups are handed on to
 * SlicerValueSource.DEFAULT.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;

import java.util.Set;

final class NullPlotSlicer implements PlotSlicer {

	@Override
	public DoubleRange valueFor(SlicerId id, ExpirySelector expiry, SlicerFilter<?> contract) {
		return SlicerValueSource.DEFAULT.valueFor(id, expiry, contract);
	}

	@Override
	public void onItemChanged(SlicerItem item, Object source) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setSelectedIds(Set<SlicerId> ids) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void onFilterChanged(ScanFilter scanFilter, SlicerValueCache delta) {
	}

	@Override
	public void onReset() {
	}
}
