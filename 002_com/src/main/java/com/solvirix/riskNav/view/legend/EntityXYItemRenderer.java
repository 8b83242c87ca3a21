/*
 * Draws each XY item whose coordinates are not NaN as a translated shape, optionally filled and
 * outlined, then draws its label, updates the crosshair and registers a mouse-over entity. The
 * entity area is the item's shape when that shape is visible. Otherwise it is a band joining the
 * previous item's screen point to the current one. No state is kept between items, so the previous
 * point is read again from the dataset and projected again for each item.
 */
package com.solvirix.riskNav.view.legend;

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

/**
 * A renderer that draws shapes at each item location and adds an entity for
 * each item, covering the item shape or the segment from the previous item.
 */
@SuppressWarnings("serial")
public class EntityXYItemRenderer extends DefaultXYItemRenderer
{
	
	/**
	 * @see org.jfree.chart.renderer.xy.DefaultXYItemRenderer#drawSecondaryPass(java.awt.Graphics2D, org.jfree.chart.plot.XYPlot, org.jfree.data.xy.XYDataset, int, int, int, org.jfree.chart.axis.ValueAxis, java.awt.geom.Rectangle2D, org.jfree.chart.axis.ValueAxis, org.jfree.chart.plot.CrosshairState, org.jfree.chart.entity.EntityCollection)
	 */
	@Override
	protected void drawSecondaryPass(
			Graphics2D g2,
			XYPlot plot,
			XYDataset data,
			int pass,
			int series,
			int item,
			ValueAxis domainAxis,
			Rectangle2D dataArea,
			ValueAxis rangeAxis,
			CrosshairState crosshairState,
			EntityCollection entities
			)
	{
		final double domainValue = data.getXValue(series, item);
		final double rangeValue = data.getYValue(series, item);
		// An item with a NaN coordinate draws nothing and adds no entity, and NaN never reaches
		// the axis conversions below.
		if (Double.isNaN(rangeValue) || Double.isNaN(domainValue)) return;
		final PlotOrientation orientation = plot.getOrientation();
		final RectangleEdge domainEdge = plot.getDomainAxisEdge();
		final RectangleEdge rangeEdge = plot.getRangeAxisEdge();

		Shape toolTipShape = null;

		final double transX1 = domainAxis.valueToJava2D(domainValue, dataArea, domainEdge);
		final double transY1 = rangeAxis.valueToJava2D(rangeValue, dataArea, rangeEdge);

		// The translated shape is kept as the entity area before the intersection test. A shape
		// that misses the data area is not painted but can still become the hotspot.
		if (getItemShapeVisible(series, item))
		{
			Shape shape = getItemShape(series, item);
			// In horizontal plots the domain runs up the screen, so the range coordinate becomes
			// screen x and the domain coordinate becomes screen y.
			if (orientation == PlotOrientation.HORIZONTAL)
			{
				shape = ShapeUtilities.createTranslatedShape(shape, transY1, transX1);
			}
			else if (orientation == PlotOrientation.VERTICAL)
			{
				shape = ShapeUtilities.createTranslatedShape(shape, transX1, transY1);
			}
			toolTipShape = shape;
			if (shape.intersects(dataArea))
			{
				if (getItemShapeFilled(series, item))
				{
					if (getUseFillPaint())
					{
						g2.setPaint(getItemFillPaint(series, item));
					}
					else
					{
						g2.setPaint(getItemPaint(series, item));
					}
					g2.fill(shape);
				}
				if (getDrawOutlines())
				{
					if (getUseOutlinePaint())
					{
						g2.setPaint(getItemOutlinePaint(series, item));
					}
					else
					{
						g2.setPaint(getItemPaint(series, item));
					}
					g2.setStroke(getItemOutlineStroke(series, item));
					g2.draw(shape);

				}
			}
		}

		// xx and yy are the item's screen coordinates after the orientation swap, and the label,
		// the containment test and the entity all use them.
		double xx = transX1;
		double yy = transY1;
		if (orientation == PlotOrientation.HORIZONTAL)
		{
			xx = transY1;
			yy = transX1;
		}
		else if (orientation == PlotOrientation.VERTICAL)
		{
			xx = transX1;
			yy = transY1;
		}

		if (isItemLabelVisible(series, item))
		{
			double x = xx;
			double y = yy;
			boolean negative = (rangeValue < 0.0);
			drawItemLabel(g2, orientation, data, series, item, x, y, negative);
		}
		int domainAxisIndex = plot.getDomainAxisIndex(domainAxis);
		int rangeAxisIndex = plot.getRangeAxisIndex(rangeAxis);
		updateCrosshairValues(
				crosshairState,
				domainValue,
				rangeValue,
				domainAxisIndex,
				rangeAxisIndex,
				transX1, transY1,
				plot.getOrientation()
				);
		// previous point, used for the entity hotspot when there is no item shape
		int prevItem = item - 1;

		double transX0 = Double.NaN;
		double transY0 = Double.NaN;
		boolean drawLine = false;
		// The first item of a series has no predecessor. A predecessor with a NaN coordinate is
		// treated the same way, so in both cases no band can be built.
		if (prevItem > -1)
		{
			double x0 = data.getXValue(series, prevItem);
			double y0 = data.getYValue(series, prevItem);
			if (Double.isNaN(y0) || Double.isNaN(x0)) {
				drawLine = false;
			} else {
				transX0 = domainAxis.valueToJava2D(x0, dataArea, domainEdge);
				transY0 = rangeAxis.valueToJava2D(y0, dataArea, rangeEdge);
				drawLine = true;
				// Swapped so that transX0 and transY0 are screen x and y, matching xx and yy.
				if (orientation == PlotOrientation.HORIZONTAL) {
					double temp = transX0;
					transX0 = transY0;
					transY0 = temp;
				}
			}
		}
		if (entities != null) {
			// An item outside the data area still gets an entity when its predecessor lies inside,
			// so a segment crossing into view can still be hovered.
			if (!dataArea.contains(xx, yy)) {
				if (!drawLine)
					return;
				if (!dataArea.contains(transX0, transY0))
					return;
			}
			Shape hotspot;
			if (toolTipShape != null)
				hotspot = toolTipShape;
			else if (drawLine) {
				// The band is a quadrilateral of half-height r around each end. With r = 3, a
				// previous point (10, 50) and a current point (20, 40), the corners are (10, 47),
				// (10, 53), (20, 43) and (20, 37). The casts truncate the coordinates to int.
				int r = getDefaultEntityRadius();
				double rr = r;
				int[] xPoints = new int[] { (int) transX0, (int) transX0, (int) xx, (int) xx };
				int[] yPoints = new int[] { (int)(transY0 - rr), (int)(transY0 + rr), (int)(yy + rr), (int)(yy - rr) };
				hotspot = new Polygon(xPoints, yPoints, xPoints.length);
			}
			else
				hotspot = null;
			// With neither a shape nor a predecessor the hotspot is null, and addEntity is left to
			// choose the area around (xx, yy).
			addEntity(entities, hotspot, data, series, item, xx, yy);
		}
	}

}
