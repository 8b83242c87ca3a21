// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a line renderer drawing the selected series with a doubled line and enlarged item shapes. Not the host's code.
package com.ib.chart.renderer;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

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

    @Override
    public Shape getItemShape(int row, int column) {
        return row == selectedSeries ? getSelectedItemShape(row, column) : super.getItemShape(row, column);
    }

    /** The shape of an item of the selected series: its own shape at one and a half times the size (shapes are centred on the origin). */
    protected Shape getSelectedItemShape(int row, int column) {
        Shape shape = super.getItemShape(row, column);
        return shape == null ? null : AffineTransform.getScaleInstance(1.5, 1.5).createTransformedShape(shape);
    }
}
