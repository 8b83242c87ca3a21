/*
 * Supplies series labels to the chart display callback and forwards label visibility to the owning
 * GuardFlags.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

class ScenarioLabelProvider implements TpsDisplayCallback {
	
	final GuardFlags owner;
	
	ScenarioLabelProvider(GuardFlags tpsViewer){
		owner = tpsViewer;
	}

	/**
	 * Searches the main series first, then the tab series, for the first non-null series whose
	 * seriesId equals the index; if neither has one, the label is an empty string.
	 */
	@Override
	public String getLabel(int index) {
		OsaPlotSeries series = null;
		for (OsaPlotSeries oSeries : GuardFlags.getMainSeries(owner).values()) {
			if (oSeries != null && oSeries.seriesId == index) {
				series = oSeries;
				break;
			}
		}
		if (series == null) {
			for (OsaPlotSeries oSeries : GuardFlags.getTabSeries(owner).values()) {
				if (oSeries != null && oSeries.seriesId == index) {
					series = oSeries;
					break;
				}
			}
		}
		return (series == null) ? "" : series.getLabel();
	}

	@Override
	public void setLabelsVisible(boolean visible) {
		GuardFlags.setLabelsVisible(owner, visible);
	}

}
