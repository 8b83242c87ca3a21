// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a line renderer that takes its tool tips from another renderer. Not the host's code.
package com.ib.chart.renderer;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class MarkerTooltipRenderer extends XYLineAndShapeRenderer {
    private static final long serialVersionUID = 1L;
    private final transient XYItemRenderer source;

    public MarkerTooltipRenderer(XYItemRenderer source) {
        super(true, false);
        this.source = source;
    }

    @Override
    public XYToolTipGenerator getToolTipGenerator(int series, int item) {
        XYToolTipGenerator g = super.getToolTipGenerator(series, item);
        return g != null || source == null ? g : source.getToolTipGenerator(series, item);
    }
}
