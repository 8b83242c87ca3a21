/*
 * Only VarScenarioDataset points get tooltips, built by its buildTooltip for the item. Other
 * datasets return null, so no tooltip shows.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/** Builds the tooltip from the scenario dataset */
class PriceToolTipGenerator implements XYToolTipGenerator {
	final ChartView				chart;
	
	PriceToolTipGenerator(ChartView _chart) {
		chart = _chart;
	}

	@Override public String generateToolTip(XYDataset dataset, int series, int item) {
		if (!(dataset instanceof VarScenarioDataset))
			return null;
		return ((VarScenarioDataset)dataset).buildTooltip(item);
	}
}
