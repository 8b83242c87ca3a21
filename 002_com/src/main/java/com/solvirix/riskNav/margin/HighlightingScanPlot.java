package com.solvirix.riskNav.margin;

import com.ib.chart.plot.XYPlotDataHighlighter;
import com.ib.chart.plot.scroll.ScrollableXYPlot;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.renderer.xy.XYItemRenderer;

/**
 * Scrollable plot with a data highlighter that filters identical highlight labels.
 */
class HighlightingScanPlot extends ScrollableXYPlot {

    /**
     * Kept so the highlighter side can reach the panel that created this plot.
     */
    final MarginChartPanel owner;

    HighlightingScanPlot(MarginChartPanel owner, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer rend) {
        super(domainAxis, rangeAxis, rend);

        this.owner = owner;

        // highlighter that skips identical labels
        XYPlotDataHighlighter hist = new SeriesSuffixHighlighter(this, this);
        // Repeated labels for the same point are shown once.
        hist.setFilterIdenticalHiglightLabels(true);
        setHighlighter(hist);
    }

}
