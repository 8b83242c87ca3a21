/*
 * Installs the given dataset as the chart's scenario dataset. If primary price data exists, the
 * dataset is offset by its marked value. It is then placed into the plot at the scenario dataset
 * index.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

class SeriesSelectionUpdater implements Runnable {
	final VarScenarioDataset		dataset;
	final ChartView				chart;
	
	SeriesSelectionUpdater(ChartView _chart, VarScenarioDataset ds) {
		chart = _chart;
		dataset = ds;
	}

	@Override public void run() {
		ChartView.setScenarioDataset(chart, dataset);
		
		PriceDataSet pd = ChartView.getPriceDataMap(chart).get(ChartView.primaryPriceKey);
		if (pd != null)
			ChartView.getScenarioDataset(chart).setOffset(pd.getMarkedValue());
		
		ChartView.setPlotDataset(chart, ChartView.scenarioDatasetIndex.intValue(), ChartView.getScenarioDataset(chart));
	}
}
