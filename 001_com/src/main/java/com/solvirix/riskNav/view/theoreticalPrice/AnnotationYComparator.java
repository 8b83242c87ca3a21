/*
 * Orders chart text annotations by Y coordinate. Equal heights fall back to each annotation's
 * index in the chart's annotation list, so ties keep list order.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.util.Comparator;

import org.jfree.chart.annotations.XYTextAnnotation;

class AnnotationYComparator implements Comparator<XYTextAnnotation> {
	final ChartView 			chart;
	
	AnnotationYComparator(ChartView _chart) {
		chart = _chart;
	}
	
	@Override
	public int compare(XYTextAnnotation o1, XYTextAnnotation o2) {
		int rslt = Double.compare(o1.getY(), o2.getY());
		if (rslt == 0) {
			// tie-break on the position in the annotation list
			return Integer.compare(
					ChartView.getAnnotations(chart).indexOf(o1),
					ChartView.getAnnotations(chart).indexOf(o2));
		}
		return rslt;
	}
}
