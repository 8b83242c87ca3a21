/*
 * Wraps another XY renderer and takes over the drawing of domain value markers. Each one is drawn
 * as a line spanning the data area, and a mouse-over entity is registered around it. Other markers
 * go to the wrapped renderer. initialise must run before markers are drawn, because it stores the
 * rendering info whose owner holds the entity collection. The entity covers the line's bounds
 * widened by the hit margin and comes from the marker itself when it implements EntityFactory.
 */
package com.solvirix.riskNav.view.legend;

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

/**
 * Allows {@link ValueMarker} objects to produce mouse overs by adding entities onto the entity collection.
 */
public class ValueMarkerRenderer extends RendererDecorator {
	
	private PlotRenderingInfo info;
	/**
	 * Pixels added on each side of the line's bounds to form the hit area.
	 */
	private double hitMargin = 3.0;
	
	/**
	 * Returns the hit margin applied to markers.
	 * @return the hitMargin
	 */
	public double getHitMargin() {
		return hitMargin;
	}
	/**
	 * @param hitMargin the hitMargin to set
	 */
	public void setHitMargin(double hitMargin) {
		this.hitMargin = hitMargin;
	}
	
	/**
	 * @param decorated
	 */
	public ValueMarkerRenderer(AbstractXYItemRenderer decorated) {
		super(decorated);
	}
	
	/**
	 * @see org.jfree.chart.renderer.xy.AbstractXYItemRenderer#initialise(java.awt.Graphics2D, java.awt.geom.Rectangle2D, org.jfree.chart.plot.XYPlot, org.jfree.data.xy.XYDataset, org.jfree.chart.plot.PlotRenderingInfo)
	 */
	@Override
	public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {
		
		// Kept for drawValueMarker. When it is null, no entities are added during this draw.
		this.info = info;
		
		return super.initialise(g2, dataArea, plot, data, info);
	}
	
	/**
	 * @see org.jfree.chart.renderer.xy.AbstractXYItemRenderer#drawDomainMarker(java.awt.Graphics2D, org.jfree.chart.plot.XYPlot, org.jfree.chart.axis.ValueAxis, org.jfree.chart.plot.Marker, java.awt.geom.Rectangle2D)
	 */
	@Override
	public void drawDomainMarker(Graphics2D g2, XYPlot plot, ValueAxis axis, Marker marker, Rectangle2D dataArea) {
		if (marker instanceof ValueMarker) {
			drawValueMarker(g2, plot, axis, (ValueMarker) marker, dataArea);
			return;
		}
		super.drawDomainMarker(g2, plot, axis, marker, dataArea);
	}
	
	
	private void drawValueMarker(Graphics2D g2, XYPlot plot, ValueAxis axis, ValueMarker marker, Rectangle2D dataArea) {
		
		final double value = marker.getValue();
		
		final Range range = axis.getRange();
		
		// A marker outside the current axis range draws nothing and adds no entity.
		if (!range.contains(value)) return;
		
		// The domain axis edge is used for the conversion whatever the orientation.
		final double v = axis.valueToJava2D(value, dataArea, plot.getDomainAxisEdge());
		
		final PlotOrientation orientation = plot.getOrientation();
		
		Line2D shape = null;
		// Horizontal orientation puts the domain on the vertical screen axis, so the marker
		// becomes a horizontal line across the data area.
		if (orientation == PlotOrientation.HORIZONTAL) {
			shape = new Line2D.Double(dataArea.getMinX(), v, dataArea.getMaxX(), v);
		}
		else {
			if (orientation == PlotOrientation.VERTICAL) {
				shape = new Line2D.Double(v, dataArea.getMinY(), v, dataArea.getMaxY());
			}
			else {
				// This return comes before the composite is changed, so there is nothing to
				// restore.
				LogWriter.Error(this, "Unknown plot orientation", orientation);
				return;
			}
		}
		
		// The previous composite is restored after drawing, so the marker's alpha does not carry
		// into later drawing.
		final Composite c = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, marker.getAlpha()));
		g2.setPaint(marker.getPaint());
		g2.setStroke(marker.getStroke());
		g2.draw(shape);

		if (info != null) {

			EntityCollection entities = info.getOwner().getEntityCollection();
			if (entities != null) {

				final Rectangle2D hitShape = shape.getBounds2D();
				
				double margin = getHitMargin();
				// Example: a vertical line at x = 100 from y = 10 to 210 has bounds (100, 10, 0,
				// 200). With a margin of 3 these become (97, 7, 6, 206), which gives a zero-width
				// line an area that can be hovered.
				hitShape.setRect(
						hitShape.getMinX() - margin, 
						hitShape.getMinY() - margin, 
						hitShape.getWidth() + (2.0 * margin), 
						hitShape.getHeight() + (2.0 * margin));
				
				ChartEntity entity = null;
				if (marker instanceof EntityFactory) {
					
					EntityFactory entityFactory = (EntityFactory) marker;
					
					entity = entityFactory.createEntity(hitShape);
				}
				else {
					// A plain entity uses the marker label as its tooltip text.
					entity = new ChartEntity(hitShape, marker.getLabel());
				}
				
				// An EntityFactory may return null, in which case no entity is added.
				if (entity != null) {
					entities.add(entity);
				}
			}
		}

		g2.setComposite(c);
	}
}
