/*
 * Sets the chart's scenario dataset offset to the price set's marked market value. Does nothing
 * while the chart has no scenario dataset.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import riskenv.ia.TheoreticalPriceSet;

class MarkedValueUpdater implements Runnable {
	final TheoreticalPriceSet		tps;
	final ChartView				chart;
	
	MarkedValueUpdater(ChartView _chart, TheoreticalPriceSet _tps) {
		chart = _chart;
		tps = _tps;
	}
	
	@Override public void run() {
		VarScenarioDataset ds = ChartView.getScenarioDataset(chart);
		if (ds != null)
			ds.setOffset(tps.getMarkedMarketValue());
	}
}
