/*
 * Immutable holder for one chart series: its name, a dataset and its position within it, an
 * optional value, and a legend index looked up from the name.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.view.legend.PlotLegend;
import org.jfree.data.xy.XYDataset;

public class ChartSeries implements IndexedSeries {

    private final Integer seriesIndex;
    private final String name;
    private final Double value;
    private final XYDataset dataset;
    private final int index;

    public ChartSeries(String name, XYDataset dataset, int index, Double value) {
        this.dataset = dataset;
        this.index = index;
        // The legend index is computed once here and stored, and getSeriesIndex returns this
        // stored value.
        this.seriesIndex = PlotLegend.getLegendIndex(name);
        this.name = name;
        this.value = value;
    }

    @Override
    public Integer getSeriesIndex() {
        return seriesIndex;
    }

    public String getName() {
        return name;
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
