/*
 * Draws an XY text annotation only when its whole rotated text box fits inside the plot's data
 * area. If it does not fit, the annotation is skipped entirely and is never cut off at the edge.
 * The anchor is mapped from data to screen coordinates along the resolved axis edges. The same box
 * is used both for the fit test and as the hotspot for tooltip and URL entities.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;

/**
 * Special version of XY text annotation that does not draw the text if would be placed
 * outside of the draw area.
 */
public class ClippedTextAnnotation extends XYTextAnnotation {

    public ClippedTextAnnotation(String text, double x, double y) {
        super(text, x, y);
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis,
            ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
        float anchorX, anchorY;
        PlotOrientation orientation = plot.getOrientation();
        RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(
                plot.getDomainAxisLocation(), orientation);
        RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(
                plot.getRangeAxisLocation(), orientation);
        // Data values become screen coordinates through the axes. For a horizontal plot, the
        // domain value lands on the vertical screen axis.
        anchorX = (float) domainAxis.valueToJava2D(
                getX(), dataArea, domainEdge);
        anchorY = (float) rangeAxis.valueToJava2D(
                getY(), dataArea, rangeEdge);

        // In a horizontal orientation the domain axis runs vertically, so the two screen
        // coordinates are swapped to put x back horizontally.
        if (orientation == PlotOrientation.HORIZONTAL) {
            float tempAnchor = anchorX;
            anchorX = anchorY;
            anchorY = tempAnchor;
        }
        g2.setFont(getFont());
        g2.setPaint(getPaint());
        // The bounds depend on the font metrics, so the font must already be set on g2 when they
        // are computed.
        Shape hotspot = TextUtilities.calculateRotatedStringBounds(
                getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
                getRotationAnchor());

        // contains() requires the entire bounding box to lie inside, so a label that crosses any
        // edge by even one pixel is dropped, not clipped.
        if (!dataArea.contains(hotspot.getBounds2D()))
            return;

        TextUtilities.drawRotatedString(getText(), g2, anchorX, anchorY,
                getTextAnchor(), getRotationAngle(), getRotationAnchor());
        String toolTip = getToolTipText();
        String url = getURL();
        // An entity is registered only when there is something to show. An annotation without a
        // tooltip or URL adds no hotspot.
        if (toolTip != null || url != null) {
            addEntity(info, hotspot, rendererIndex, toolTip, url);
        }
    }
}
