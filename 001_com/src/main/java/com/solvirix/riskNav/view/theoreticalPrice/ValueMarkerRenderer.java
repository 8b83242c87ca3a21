/*
 * Decorates a base XY renderer so that domain value markers are drawn as a line across the data
 * area and also become hoverable chart entities. initialise must run first in each pass: it
 * captures the rendering info whose owner supplies the entity collection. Without that info,
 * markers are drawn but get no entity. Markers of other types are passed to the decorated renderer
 * unchanged.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.view.legend.RendererDecorator;
import com.ib.jolt.util.log.LogWriter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/** Draws element markers in a chart panel.
 */
public class ValueMarkerRenderer extends RendererDecorator {
    /** Rendering info of the current pass, source of the entity collection */
    private PlotRenderingInfo renderingInfo;

    /** Padding around the marker line for its hot area */
    private double padding=3.0;

    public double getPadding() {
        return padding;
    }

    /**
     * drawValueMarker reads the value through getPadding each time, so a change applies from the
     * next marker drawn.
     */
    public void setPadding(double value) {
        padding = value;
    }

    /** Adds hot areas for value markers
     * @param base
     */
    public ValueMarkerRenderer(AbstractXYItemRenderer base) {
        super(base);
    }

    /**
     * The info is replaced on every initialise, so entities go to the current pass's collection; a
     * null info turns off hot areas.
     */
    @Override
    public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {
        renderingInfo = info;
        return super.initialise(g2, dataArea, plot, data, info);
    }

    /**
     * Only ValueMarker instances take the custom path; interval and other markers keep the base
     * renderer's drawing.
     */
    @Override
    public void drawDomainMarker(Graphics2D g2, XYPlot plot, ValueAxis domainAxis, Marker marker, Rectangle2D dataArea) {
        if ( marker instanceof ValueMarker) {
            drawValueMarker(g2, plot, domainAxis, (ValueMarker) marker, dataArea);
        } else {
            super.drawDomainMarker(g2, plot, domainAxis, marker, dataArea);
        }
    }

    /** Draws a value marker as a line and registers a hot area entity for it
     */
    private void drawValueMarker(Graphics2D g2, XYPlot plot, ValueAxis domainAxis,
            ValueMarker marker, Rectangle2D dataArea) {
        double value = marker.getValue();
        Range range = domainAxis.getRange();
        // A marker outside the axis range gets neither a line nor a hot area.
        if (!range.contains(value)) {
            return;
        }

        double java2D = domainAxis.valueToJava2D(value, dataArea, plot.getDomainAxisEdge());
        PlotOrientation orientation = plot.getOrientation();
        Line2D line = null;
        // In a horizontal plot the domain runs vertically, so the marker line spans the full width
        // at the mapped y.
        if (orientation == PlotOrientation.HORIZONTAL) {
            line = new Line2D.Double(dataArea.getMinX(), java2D, dataArea.getMaxX(), java2D);
        } else if (orientation == PlotOrientation.VERTICAL) {
            line = new Line2D.Double(java2D, dataArea.getMinY(), java2D, dataArea.getMaxY());
        } else {
            // This return happens before the composite is changed, so there is nothing to restore.
            LogWriter.Error(this, "Unknown plot orientation", orientation);
            return;
        }
        // Restored at the end, so the marker's alpha does not carry into later drawing on the same
        // Graphics2D.
        Composite savedComposite = g2.getComposite();
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, marker.getAlpha());
        g2.setComposite(ac);
        g2.setPaint(marker.getPaint());
        g2.setStroke(marker.getStroke());
        g2.draw(line);


        if (renderingInfo != null) {
            // The entity collection is null when the chart is not collecting entities, and then no
            // hot area is added.
            EntityCollection entities = renderingInfo.getOwner().getEntityCollection();
            if (entities != null) {
                ChartEntity hotSpot = null;
                // calculate hotspot
                Rectangle2D hotRect = line.getBounds2D();
                double pad = getPadding();

                // The line's bounds grow by the padding on every side. For a vertical line at
                // x=100 from y=20 to y=300 with padding 3, the rectangle becomes (97, 17, 6, 286).
                hotRect.setRect(hotRect.getMinX() - pad,
                        hotRect.getMinY() - pad,
                        hotRect.getWidth() + 2*pad,
                        hotRect.getHeight() + 2*pad);


                // Markers that implement ChartEntityFinder supply their own entity for the
                // rectangle, and may return null to add none.
                if (marker instanceof ChartEntityFinder) {
                    hotSpot = ((ChartEntityFinder)marker).findEntity(hotRect);
                } else {
                    // plain entity carrying the marker label
                    hotSpot = new ChartEntity(hotRect, marker.getLabel());
                }

                if (hotSpot != null) {
                    entities.add(hotSpot);
                }
            }
        }

        // Only the composite is restored; the paint and stroke set for the line remain on g2.
        g2.setComposite(savedComposite);
    }


}
