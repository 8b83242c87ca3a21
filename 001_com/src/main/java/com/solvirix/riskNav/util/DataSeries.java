/*
 * All fields are final. The SortKeyed key is the legend position PlotLegendPanel reports for the
 * series name, not the value or the dataset index, so ordering follows the legend.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.view.theoreticalPrice.PlotLegendPanel;

import org.jfree.data.xy.XYDataset;

/**
 * Bundles a chart dataset with its series name, index and value.
 *
 */
public class DataSeries implements SortKeyed {
	private final XYDataset dataset;
	private final int index;
	private final Integer legendIndex;
	private final String seriesName;
	private final Double value;

	public DataSeries(String seriesName, XYDataset dataset, int index, Double value) {
		this.dataset = dataset;
		this.index = index;
		// The position is looked up once here, and getSortKey returns this stored result rather
		// than asking again.
		this.legendIndex = PlotLegendPanel.legendIndex(seriesName);
		this.seriesName = seriesName;
		this.value = value;
	}
	
	@Override
	public Integer getSortKey() {
		return legendIndex;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public Double getValue() {
		return value;
	}
	
	public XYDataset getDataset() {
		return dataset;
	}

	public int getIndex() {
		return index;
	}
}
