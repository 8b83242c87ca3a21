package com.solvirix.riskNav.util;

import com.solvirix.riskNav.view.legend.PriceScanChart;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;

/**
 * The crosshair tool tip of the price scan chart: the values of the drawn series at the crosshair's
 * domain value, and their text.
 */
public class BetaStores {

	private BetaStores() {
	}

	/**
	 * The series of the given datasets drawn by the plot, with their value at x (interpolated between
	 * the neighbouring items), in legend order. Series without a value at x are left out; outside the
	 * detailed mode only the series that have a place in the legend are listed.
	 */
	public static List<ChartSeries> entriesAt(double x, XYPlot plot, List<XYDataset> datasets, boolean detailed) {
		List<ChartSeries> entries = new ArrayList<>();
		// This returns an empty list, never null.
		if (datasets == null || Double.isNaN(x)) {
			return entries;
		}
		for (XYDataset dataset : datasets) {
			XYItemRenderer renderer = plot != null ? plot.getRendererForDataset(dataset) : null;
			for (int series = 0; series < dataset.getSeriesCount(); series++) {
				// With no plot, or no renderer for the dataset, every series counts as drawn.
				if (renderer != null && !renderer.isSeriesVisible(series)) {
					continue;
				}
				// NaN means x lies outside the series' x range, and such a series is left out.
				double y = DatasetUtilities.findYValue(dataset, series, x);
				if (Double.isNaN(y)) {
					continue;
				}
				ChartSeries entry = new ChartSeries(String.valueOf(dataset.getSeriesKey(series)), dataset, series, y);
				if (!detailed && (entry.getSeriesIndex() == null || entry.getSeriesIndex() < 0)) {
					continue;
				}
				entries.add(entry);
			}
		}
		// Collections.sort is stable, so series with equal order keep their dataset order. Series
		// without a legend place sort last through Integer.MAX_VALUE.
		Collections.sort(entries, (a, b) -> Integer.compare(orderOf(a), orderOf(b)));
		return entries;
	}

	/**
	 * The tool tip text: the domain value x as the heading, then a row per series with its name and
	 * its value (without the html frame, which the caller adds).
	 */
	public static String format(List<ChartSeries> series, double x, PriceScanChart chart) {
		// A new format is made per call with the default locale's symbols. For example, 1234.5
		// shows as "1,234.50" in an English locale.
		NumberFormat format = new DecimalFormat("#,##0.00");
		// The capacity gives room for the heading, the table tags and about 48 characters a row.
		// The builder grows past it when needed.
		StringBuilder sb = new StringBuilder(64 + 48 * series.size());
		sb.append("<b>").append(format.format(x)).append("</b>");
		sb.append("<table cellspacing=\"0\" cellpadding=\"1\">");
		for (ChartSeries s : series) {
			sb.append("<tr><td>").append(s.getName()).append("</td><td align=\"right\">")
				.append(s.getValue() == null ? "" : format.format(s.getValue())).append("</td></tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}

	private static int orderOf(ChartSeries s) {
		Integer index = s.getSeriesIndex();
		return index == null || index < 0 ? Integer.MAX_VALUE : index;
	}
}
