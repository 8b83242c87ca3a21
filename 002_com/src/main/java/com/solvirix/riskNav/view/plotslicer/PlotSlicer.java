/*
 * A single type that combines value lookup, item listening and observer callbacks.
 */
package com.solvirix.riskNav.view.plotslicer;

public interface PlotSlicer extends SlicerValueSource, SlicerItemListener, SlicerObserver {
	PlotSlicer NO_OP = new NullPlotSlicer();

	void refresh();
}
