// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a line renderer drawing the selected series with a doubled line. Not the host's code.
package com.ib.chart.renderer;

import java.awt.BasicStroke;
import java.awt.Stroke;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class SelectedXYLineAndShapeRenderer extends XYLineAndShapeRenderer {
    private static final long serialVersionUID = 1L;
    private int selectedSeries = -1;

    public SelectedXYLineAndShapeRenderer() {
        super(true, false);
    }

    public int getSelectedSeries() {
        return selectedSeries;
    }

    /** Selects a series (-1 for none). */
    public void setSelectedSeries(int series) {
        this.selectedSeries = series;
        fireChangeEvent();
    }

    @Override
    public Stroke getItemStroke(int series, int item) {
        Stroke s = super.getItemStroke(series, item);
        if (series == selectedSeries && s instanceof BasicStroke) {
            BasicStroke b = (BasicStroke) s;
            return new BasicStroke(b.getLineWidth() * 2, b.getEndCap(), b.getLineJoin(), b.getMiterLimit(), b.getDashArray(), b.getDashPhase());
        }
        return s;
    }
}
