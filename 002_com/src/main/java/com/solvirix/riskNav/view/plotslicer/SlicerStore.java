/*
 * Minimal store that maps a slicer id to a numeric value.
 */
package com.solvirix.riskNav.view.plotslicer;

interface SlicerStore {
	public void put(SlicerId id, Double value);

	public double get(SlicerId id);
}
