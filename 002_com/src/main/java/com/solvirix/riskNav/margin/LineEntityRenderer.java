/*
 * Draws XY items through the selectable line-and-shape renderer and also registers each drawn line
 * segment as a hit entity, so a click near the line can select its series. After the normal
 * drawItem, addLineEntity checks the pass and the item's visibility and entity flags. It then
 * widens the renderer state's working line into a band and records it in the plot's entity
 * collection. Each segment is added with NaN coordinates because it stands for the line, not a
 * single data point.
 */
package com.solvirix.riskNav.margin;

import com.ib.chart.renderer.SelectedXYLineAndShapeRenderer;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;

class LineEntityRenderer extends SelectedXYLineAndShapeRenderer {
	/**
	 * Constructor; a null shape keeps the default series shapes.
	 */
	LineEntityRenderer(Shape shape) {
		// A null shape leaves the renderer's default series shapes unchanged.
		super();
		if (shape != null)
			setBaseShape(shape);
	}

	/**
	 * Overridden to add line entities.
	 *
	 * @see SelectedXYLineAndShapeRenderer#drawItem(Graphics2D, XYItemRendererState, Rectangle2D, PlotRenderingInfo,
	 *      XYPlot, ValueAxis, ValueAxis, XYDataset, int, int, CrosshairState, int)
	 */
	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
			ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState,
			int pass) {
		super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);

		// Must run after super.drawItem, which leaves this item's segment in state.workingLine.
		addLineEntity(state, dataArea, info, dataset, series, item, pass);
	}

	/**
	 * Adds line entity.
	 */
	private void addLineEntity(XYItemRendererState state, Rectangle2D d, PlotRenderingInfo info,
			XYDataset dataset, int series, int item, int pass) {
		// Without rendering info there is no entity collection to add to.
		if (info == null) {
			return;
		}
		// only line
		if (!isLinePass(pass)) {
			return;
		}

		if (!getItemVisible(series, item)) {
			return;
		}

		if (!getItemLineVisible(series, item)) {
			return;
		}

		if (!getItemCreateEntity(series, item)) {
			return;
		}

		EntityCollection entities = info.getOwner().getEntityCollection();
		if (entities != null) {
			Shape entityArea = state.workingLine;

			if (entityArea != null) {
				// widen the selection area around the series line
				entityArea = buildHitPolygon(state.workingLine, getDefaultEntityRadius());
			}
			if (entityArea != null) {
				// Segments whose band lies wholly outside the data area get no entity.
				if (d.intersects(entityArea.getBounds2D())) {
					addEntity(entities, entityArea, dataset, series, item, Double.NaN, Double.NaN);
				}
			}
		}
	}

	/**
	 * Builds a four-point band that is epsilon pixels above and below the segment at both ends,
	 * rounded to whole pixels. Example: a segment from (10,20) to (30,40) with epsilon 3 gives the
	 * points (10,17), (10,23), (30,43), (30,37).
	 */
	private static Shape buildHitPolygon(Line2D reference, double epsilon) {
		int[] x = new int[4];
		int[] y = new int[4];

		x[0] = (int) Math.round(reference.getX1());
		y[0] = (int) Math.round(reference.getY1() - epsilon);

		x[1] = (int) Math.round(reference.getX1());
		y[1] = (int) Math.round(reference.getY1() + epsilon);

		x[2] = (int) Math.round(reference.getX2());
		y[2] = (int) Math.round(reference.getY2() + epsilon);

		x[3] = (int) Math.round(reference.getX2());
		y[3] = (int) Math.round(reference.getY2() - epsilon);

		Polygon result = new Polygon(x, y, 4);
		return result;
	}

}
