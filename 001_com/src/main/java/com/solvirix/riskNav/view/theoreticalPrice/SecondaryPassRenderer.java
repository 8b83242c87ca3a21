/*
 * Per-item second pass of an XY renderer that draws each point's shape, its item label and
 * crosshair update, then registers a hover entity. Screen coordinates come from the domain and
 * range axes and are swapped for horizontal plots before labels, entity bounds and containment
 * tests use them. When shapes are hidden, the entity becomes a band joining the previous point to
 * the current one, so lines stay hoverable.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.ShapeUtilities;

/** Draws the item shapes, item labels and entities in the secondary pass
 */


public class SecondaryPassRenderer extends DefaultXYItemRenderer {

    @Override
    protected void drawSecondaryPass(Graphics2D g2, XYPlot plot,
            XYDataset dataset, int pass, int series, int item,
            ValueAxis domainAxis, Rectangle2D dataArea, ValueAxis rangeAxis, CrosshairState crosshairState,
            EntityCollection entities) {

        double yValue = dataset.getYValue(series, item);
        double xValue = dataset.getXValue(series, item);

        // A point with a NaN coordinate gets no shape, label, crosshair update or entity.
        if (Double.isNaN(yValue) || Double.isNaN(xValue)) {
            return;
        }

        PlotOrientation orientation = plot.getOrientation();

        RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
        RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
        double transX1 = domainAxis.valueToJava2D(xValue, dataArea, xAxisLocation);
        double transY1 = rangeAxis.valueToJava2D(yValue, dataArea, yAxisLocation);

        Shape shape = null;

        if (getItemShapeVisible(series, item)) {

            Shape series1 = getItemShape(series, item);

            // The translation order follows the screen axes: in a horizontal plot, the range value
            // sets the screen x.
            if (orientation == PlotOrientation.HORIZONTAL) {
                series1 = ShapeUtilities.createTranslatedShape(series1, transY1, transX1);
            }
            else {
                if (orientation == PlotOrientation.VERTICAL) {
                    series1 = ShapeUtilities.createTranslatedShape(series1, transX1, transY1);
                }
            }

            shape = series1;
            // Shapes wholly outside the data area are not painted, but the translated shape is
            // still kept as the entity area.
            if (series1.intersects(dataArea)) {
                if (getItemShapeFilled(series, item)) {
                    if (getUseFillPaint()) {
                        g2.setPaint(getItemFillPaint(series, item));
                    } else {
                        g2.setPaint(getItemPaint(series, item));
                    }
                    g2.fill(series1);
                }

                if (getDrawOutlines()) {
                    if (getUseOutlinePaint()) {
                        g2.setPaint(getItemOutlinePaint(series, item));
                    } else {
                        g2.setPaint(getItemPaint(series, item));
                    }
                    g2.setStroke(getItemOutlineStroke(series, item));
                    g2.draw(series1);
                }

            }


        }

        // transX2/transY2 hold screen (x, y) in that order for both orientations; transX1/transY1
        // stay in domain/range order for the crosshair call, which takes the orientation itself.
        double transX2 = transX1;
        double transY2 = transY1;
        if (orientation == PlotOrientation.HORIZONTAL) {
            transX2 = transY1;
            transY2 = transX1;
        }

        // draw the item label if there is one...
        if (isItemLabelVisible(series, item)) {
            // The last argument marks negative values so the label can be placed on the other side
            // of the point.
            drawItemLabel(g2, orientation, dataset, series, item, transX2,
                    transY2, (yValue < 0.0));
        }

        int domainAxisIndex = plot.getDomainAxisIndex(domainAxis);
        int rangeAxisIndex = plot.getRangeAxisIndex(rangeAxis);
        updateCrosshairValues(crosshairState, xValue, yValue, domainAxisIndex,
                rangeAxisIndex, transX1, transY1, plot.getOrientation());

        double xValuePrev = Double.NaN;
        double yValuePrev = Double.NaN;
        // Only items from index 1 on have a previous point; for item 0 both values stay NaN, and
        // hasPrevPoint stays false.
        if (item - 1 > -1) {
            xValuePrev = dataset.getXValue(series, item-1);
            yValuePrev = dataset.getYValue(series, item-1);
        }


        double transXPrev = Double.NaN;
        double transYPrev = Double.NaN;

        boolean hasPrevPoint = false;
        if (!Double.isNaN(yValuePrev) && !Double.isNaN(xValuePrev)) {

            transXPrev = domainAxis.valueToJava2D(xValuePrev, dataArea, xAxisLocation);
            transYPrev = rangeAxis.valueToJava2D(yValuePrev, dataArea, yAxisLocation);
            hasPrevPoint = true;
            if (orientation == PlotOrientation.HORIZONTAL) {
                double swapper = transXPrev;
                transXPrev = transYPrev;
                transYPrev = swapper;
            }

        }

        // add an entity for the item...
        if (entities != null) {
            // The entity is dropped only when the current point and any previous point both lie
            // outside the data area. A point just off the edge whose predecessor is inside still
            // gets an entity.
            if (!dataArea.contains(transX2, transY2)
                    && (!hasPrevPoint
                        || (hasPrevPoint && !dataArea.contains(transXPrev, transYPrev)))) {
                return;
            }

            // With shapes hidden, the entity is a quadrilateral from the previous point to the
            // current one, h pixels above and below each end. With h=3, previous (10,50) and
            // current (20,40), the corners are (10,47), (10,53), (20,43), (20,37). The int casts
            // truncate the coordinates.
            if (shape == null && hasPrevPoint) {
                double h = getDefaultEntityRadius();

                int[] xsp = new int[4];
                int[] ysp = new int[4];
                ysp[0] = (int) (transYPrev-h);
                ysp[1] = (int) (transYPrev+h);
                ysp[2] = (int) (transY2+h);
                ysp[3] = (int) (transY2-h);

                xsp[0] = (int) (transXPrev);
                xsp[1] = xsp[0];
                xsp[2] = (int) transX2;
                xsp[3] = xsp[2];
                shape = new Polygon(xsp, ysp, 4);
            }
            // The shape can still be null here: for item 0 with shapes hidden, the null is passed
            // to addEntity as it stands.
            addEntity(entities, shape, dataset, series, item, transX2,
                    transY2);
        }

    }
}
