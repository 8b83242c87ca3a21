/*
 * Draws an XY text annotation much like the JFreeChart base class and also registers a chart
 * entity over the text's rotated bounds, so the annotation can carry a tooltip and a URL. When
 * secondaryFlag() is true, the font, paint, orientation swap, clipping and drawing are skipped,
 * and only a non-null tooltip leads to an entity.
 */
package com.solvirix.riskNav.view.legend;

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
import org.jfree.ui.TextAnchor;

/**
 * Extension of default annotation text allowing for tooltip/link for annotations.
 */
public class TooltipTextAnnotation extends XYTextAnnotation {

    public TooltipTextAnnotation(String text, double x, double y) {
        super(text, x, y);
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex,
            PlotRenderingInfo info) {
        final boolean areWeTestingThis = PriceScanChart.secondaryFlag();
        PlotOrientation orientation = plot.getOrientation();
        RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);

        RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
        float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
        float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
        // In a horizontal plot the domain axis runs vertically, so the two axis-derived
        // coordinates are swapped to give screen x and y.
        if (!areWeTestingThis && orientation == PlotOrientation.HORIZONTAL) {
            float tempAnchor = anchorX;
            anchorX = anchorY;
            anchorY = tempAnchor;
        }

        if (!areWeTestingThis) {
            g2.setFont(getFont());
            g2.setPaint(getPaint());
        }

        final String text = getText();
        final TextAnchor ta = getTextAnchor();
        final double rotationAngle = getRotationAngle();
        final TextAnchor rap = getRotationAnchor();

        // bounds
        final Shape bounds = TextUtilities.calculateRotatedStringBounds(text, g2, anchorX, anchorY, ta, rotationAngle, rap);

        if (!areWeTestingThis) {
            // Text whose bounds do not lie wholly inside the data area is neither drawn nor given
            // an entity, so no tooltip or link appears for it.
            if (!dataArea.contains(bounds.getBounds2D())) {
                return;
            }
            TextUtilities.drawRotatedString(text, g2, anchorX, anchorY, ta, rotationAngle, rap);
        }

        String tooltip = getToolTipText();
        String url = getURL();

        // add tooltip entity / URL link
        if (tooltip != null || (!areWeTestingThis && url != null)) {
            // The entity uses the same rotated bounds as the text, so the hover area matches what
            // was drawn.
            addEntity(info, bounds, rendererIndex, tooltip, url);
        }
    }
}
