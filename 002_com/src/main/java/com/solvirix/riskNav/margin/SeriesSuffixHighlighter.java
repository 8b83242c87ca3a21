/*
 * Sets the highlight suffix to the scenario name for series keyed by a ScenarioKey; other keys get
 * the default suffix.
 */
package com.solvirix.riskNav.margin;

import com.ib.chart.plot.XYPlotDataHighlighter;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

/**
 * The series suffix used when highlighting data points.
 */
class SeriesSuffixHighlighter extends XYPlotDataHighlighter {

	final HighlightingScanPlot owner;

	SeriesSuffixHighlighter(HighlightingScanPlot owner, XYPlot parent) {
		super(parent);
		this.owner = owner;
	}
	@Override
	protected String getSeriesSuffix(XYDataset dataset, int series) {
		Comparable<?> key = dataset.getSeriesKey(series);
		if (!(key instanceof ScenarioKey)) {
			return super.getSeriesSuffix(dataset, series);
		}
		return ((ScenarioKey)key).getScenario().getName();
	}
}
