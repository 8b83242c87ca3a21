// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a value marker the user can select; a selected marker is drawn with a doubled stroke; its label is its HTML tool tip, which the chart panel shows under the mouse, not drawn on the plot. Not the host's code.
package com.ib.chart.renderer;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.chart.plot.ValueMarker;

public class SelectableValueMarker extends ValueMarker {
    private static final long serialVersionUID = 1L;
    private final Stroke normalStroke;
    private boolean selected;

    public SelectableValueMarker(double value, Paint paint, Stroke stroke, Paint outlinePaint, Stroke outlineStroke) {
        super(value, paint, stroke, outlinePaint, outlineStroke, 1.0f);
        this.normalStroke = stroke;
    }

    @Override
    public String getLabel() {
        return null;
    }

    public String getToolTip() {
        return super.getLabel();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        Stroke s = normalStroke;
        if (isSelected() && s instanceof BasicStroke) s = new BasicStroke(((BasicStroke) s).getLineWidth() * 2);
        setStroke(s);
    }
}
