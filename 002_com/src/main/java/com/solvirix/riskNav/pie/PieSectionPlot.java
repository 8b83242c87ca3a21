/*
 * Draws pie sections itself so that their colours, highlight and hover point follow the selection
 * and colour state held in a PfPlot scheme. drawSection runs once per section for each pass: pass
 * 0 draws the shadow, pass 1 fills, outlines and records entities, and pass 2 marks the selected
 * section with a dashed outline. It moves the state's latest angle on after each section it draws
 * or skips. It also copies the selected section's start angle into s2.
 */
package com.solvirix.riskNav.pie;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlotState;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.data.general.PieDataset;
import org.jfree.util.ShapeUtilities;

class PieSectionPlot extends PiePlot
{
	/**
	 * Supplies the dataset, the selected key, label visibility and expanded state, and receives
	 * the hover point.
	 */
	final PfPlot scheme;

	public PieSectionPlot(PfPlot scheme, final PieDataset pieDataset)
	{
		super(pieDataset);
		this.scheme = scheme;
	}

	/**
	 * Draws a section of the pie chart.
	 * 
	 * @param g2
	 *            the graphics device.
	 * @param section
	 *            the section index.
	 * @param state
	 *            the state information.
	 * @param pass
	 *            the pass index: 0 draws the shadow, 1 fills and outlines
	 *            the section, 2 outlines the selected section.
	 * @param s2
	 *            receives the start angle of the selected section.
	 */
	protected void drawSection(final Graphics2D g2, final int section, final PiePlotState state, final int pass, PiePlotState s2)
	{
		final Number n = getDataset().getValue(section);
		// A null value returns before the latest angle is moved on, so the next section starts at
		// the same angle.
		if (n == null)
			return;
		final double value = n.doubleValue();
		double displayedValue = 0.0;
		displayedValue = value;

		final Rectangle2D explodedPieArea = state.getExplodedPieArea();

		final double startAngle = state.getLatestAngle();
		// Negative, so sections run clockwise: a value of 25 out of a total of 100, starting at 90
		// degrees, gives theta -90 and an end angle of 0.
		final double theta = -(displayedValue / state.getTotal()) * 360.0;
		final double endAngle = startAngle + theta;

		final Comparable key = getSectionKey(section);

		boolean isSelected = key.equals( PfPlot.getDataset( scheme).getSelectedKey() );
		if( isSelected )
			s2.setLatestAngle(startAngle); // transport this info to s2

		final double angle = (endAngle - startAngle);
		// Arcs narrower than the minimum are not drawn, but the angle is still advanced at the end
		// of the method.
		if (Math.abs(angle) > getMinimumArcAngleToDraw())
		{
			double ep = 0.0;
			final double mep = getMaximumExplodePercent();
			// Scales this section's explode percent relative to the largest one; the check skips
			// the division when the maximum is zero.
			if (mep > 0.0)
				ep = getExplodePercent(key) / mep;
			final Rectangle2D arcBounds = getArcBounds(state.getPieArea(), explodedPieArea, startAngle, angle, ep);

			Arc2D.Double arc = new Arc2D.Double(arcBounds, startAngle, angle, Arc2D.PIE);

			if (pass == 0)
			{
				if (getShadowPaint() != null)
				{
					Shape shadowArc = ShapeUtilities.createTranslatedShape(arc, (float) getShadowXOffset(), (float) getShadowYOffset());
					g2.setPaint(getShadowPaint());
					g2.fill(shadowArc);
				}
			}
			else if (pass == 1)
			{
				Paint paint = lookupSectionPaint(key, true);

				// deliver 3D effekt for label on pie chart  //
				if (scheme.getLabelsVisible() || isSelected)
				{
					float midX = (float) (arcBounds.getX() + arcBounds.getWidth() / 2);
					float midY = (float) (arcBounds.getY() + arcBounds.getHeight() / 2);
					double rAvg = arcBounds.getWidth() / 2;

					// Mid-angle of the section in radians, because angle is negative: a start of
					// 90 and an angle of -90 give 45 degrees, or pi/4. Adding 720 shifts by whole
					// turns, which cos and sin ignore.
					double theta_ = (startAngle - Math.abs(angle / 2) + 720) / 180 * Math.PI;

					float x = (float) (midX + rAvg * Math.cos(theta_));
					// Subtracts because screen y grows downward.
					float y = (float) (midY - rAvg * Math.sin(theta_));

					if (isSelected)
						PfPlot.setHoverPoint(scheme, new Point2D.Float(x, y));

					// Cyclic gradient from the centre to the mid-edge point, starting white when
					// selected; the cast needs the looked-up paint to be a Color.
					paint = new GradientPaint(midX, midY, isSelected ? Color.WHITE : PfPlot.getDataset(scheme).getSliceColor(key.toString()), x, y, (Color) paint, true);
				}

				g2.setPaint(paint);
				g2.fill(arc);

				paint = lookupSectionOutlinePaint(key);
				Stroke stroke = lookupSectionOutlineStroke(key);
				if (getSectionOutlinesVisible())
				{
					g2.setPaint(paint);
					g2.setStroke(stroke);
					g2.draw(arc);
				}

				// Entities for tooltips and URLs are recorded only when rendering info is being
				// collected.
				if (state.getInfo() != null)
				{
					EntityCollection entities = state.getEntityCollection();
					if (entities != null)
					{
						String tip = null;
						PieToolTipGenerator tipster = getToolTipGenerator();
						if (tipster != null)
							tip = tipster.generateToolTip(getDataset(), key);
						String url = null;
						PieURLGenerator urlster = getURLGenerator();
						if (urlster != null)
							url = urlster.generateURL(getDataset(), key, getPieIndex());
						PieSectionEntity entity = new PieSectionEntity(arc, getDataset(), getPieIndex(), section, key, tip, url);
						entities.add(entity);
					}
				}
			}
			else if (pass == 2 && isSelected)
			{
				Paint paint = PfPlot.getBlackPaint();
				Stroke stroke = PfPlot.getDashedStroke();

				g2.setPaint(paint);
				g2.setStroke(stroke);
				g2.draw(arc);
			}
		}
		state.setLatestAngle(endAngle);
	}

	@Override
	protected Paint lookupSectionPaint(Comparable key, boolean selected)
	{
		// Expanded state uses the plot's own per-section paint; otherwise the dataset's colour for
		// the key's string.
		if( PfPlot.getExpandedState( scheme) )
			return super.lookupSectionPaint(key, selected);
		else
			return PfPlot.getDataset( scheme).getColor(key.toString());
	}
}
