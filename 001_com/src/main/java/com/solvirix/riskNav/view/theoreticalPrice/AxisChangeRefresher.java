/*
 * Forwards every JFreeChart axis change to ChartView.handleAxisChange for the stored chart,
 * ignoring the event's contents.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;

class AxisChangeRefresher implements AxisChangeListener {
	final ChartView		chart;
	
	AxisChangeRefresher(ChartView _chart) {
		chart = _chart;
	}

	@Override public void axisChanged(AxisChangeEvent event) {
		ChartView.handleAxisChange(chart);
	}
}
