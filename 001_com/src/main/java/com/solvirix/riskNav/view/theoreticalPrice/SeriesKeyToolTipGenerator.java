/*
 * Every point of a series shows the same tooltip, its series key as a string, whatever the item
 * index.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/** Returns the series key as tooltip */
class SeriesKeyToolTipGenerator implements XYToolTipGenerator {
	final ChartView				chart;

	SeriesKeyToolTipGenerator(ChartView _chart) {
		chart = _chart;
	}
	
	@Override public String generateToolTip(XYDataset dataset, int series, int item) {
		return dataset.getSeriesKey(series).toString();
	}
}
