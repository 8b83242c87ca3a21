/*
 * Turns each chart point's tooltip into its series key as text, so every item in one series shows
 * the same tooltip.
 */
package com.solvirix.riskNav.view.legend;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/**
* Provides tooltips
*
*/
class BranchFlags implements XYToolTipGenerator {
	final PriceScanChart owner;
	
	BranchFlags(PriceScanChart owner) {
		this.owner = owner;
	}
	
	@Override
	public String generateToolTip(XYDataset dataset, int series, int item) {
		return dataset.getSeriesKey(series).toString();
	}

}; // BranchFlags
