/*
 * Draws each section of a ring plot as a hollow arc segment and highlights the section whose key
 * matches the selection held by the owning DualPiePlot. drawSection is called once per section for
 * each pass. Pass 0 paints the shadow, pass 1 fills and outlines the segment and records a
 * clickable entity, and pass 2 adds a dashed outline to the selected section. Drawn sections move
 * the running angle in PiePlotState forward, so the next section starts where this one ended.
 * Section colours are taken from the owner's outer pie.
 */
package com.solvirix.riskNav.pie;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.plot.PiePlotState;
import org.jfree.chart.plot.RingPlot;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;
import org.jfree.util.UnitType;

class HighlightRingPlot extends RingPlot {

	/**
	 * Owning dual plot, which supplies the selected key, the hover point and the pie that colours
	 * are looked up from.
	 */
	final DualPiePlot owner;

	public HighlightRingPlot(DualPiePlot owner, PieDataset dataset) {
		super(dataset);
		this.owner = owner;
	}

	@Override
	protected void drawLabels(Graphics2D g2, @SuppressWarnings("rawtypes") List keys, double totalValue,
			Rectangle2D pieArea, Rectangle2D plotArea, PiePlotState state) {
		super.drawLabels(g2, keys, totalValue, pieArea, plotArea, state);
	}

	@Override
	protected void drawSimpleLabels(Graphics2D g2, @SuppressWarnings("rawtypes") List keys, double totalValue,
			Rectangle2D plotArea, Rectangle2D pieArea, PiePlotState state) {
		super.drawSimpleLabels(g2, keys, totalValue, plotArea, pieArea, state);
	}

	protected void drawSection(Graphics2D g2, int section, PiePlotState state, int pass) {

		// When PieChartPanel.getFlags returns a non-null array, the section is measured but
		// nothing is drawn, and the running angle stays where it was.
		int point[] = PieChartPanel.getFlags();
		PieDataset dataset = getDataset();
		Number n = dataset.getValue(section);
		// skip sections without a value
		if (point == null) {
			if (n == null)
				return;
		}
		double currentValue = n.doubleValue();
		double startAngle = 0;
		double extentAngle = 0;
		startAngle = state.getLatestAngle();
		// Angles run clockwise from the latest angle. For example, a value of 25 out of a total of
		// 100 gives an arc of 90, so a section starting at 90 ends at 0 with an extent of -90.
		double arc = ((currentValue / state.getTotal()) * 360);
		double endAngle = startAngle - arc;
		extentAngle = endAngle - startAngle;
		if (point != null) {
			return;
		}
		// Slivers at or under the minimum angle are not drawn, but they still move the running
		// angle forward so later sections keep their positions.
		if (Math.abs(extentAngle) <= getMinimumArcAngleToDraw()) {
			state.setLatestAngle(endAngle);
			return;
		}

		Comparable key = getSectionKey(section);

		double ep = 0;
		double maxep = getMaximumExplodePercent();
		if (point == null) {
			if (maxep > 0.0) {
				// Normalised explode amount: a key exploded by 0.1 when the largest explode is 0.2
				// gives 0.5, which getArcBounds uses to place the bounds between the normal and
				// exploded pie areas.
				ep = getExplodePercent(key) / maxep;
			}
		} else
			ep = maxep / 0.0;

		Rectangle2D arcBounds = getArcBounds(state.getPieArea(), state.getExplodedPieArea(), startAngle, extentAngle,
				ep);

		Arc2D.Double arc1 = new Arc2D.Double(arcBounds, startAngle, extentAngle, Arc2D.OPEN);

		// inner arc of the ring section
		double depth = getSectionDepth() / 2.0;
		RectangleInsets adjInts = new RectangleInsets(UnitType.RELATIVE, depth, depth, depth, depth);
		Rectangle2D arcBounds2 = new Rectangle2D.Double();
		arcBounds2.setRect(arcBounds);
		adjInts.trim(arcBounds2);
		// The inner arc runs the opposite way. Appending it after the outer arc with connect set
		// to true therefore traces a single closed outline: outer edge forward, then inner edge
		// back.
		Arc2D.Double arc2 = new Arc2D.Double(arcBounds2, startAngle + extentAngle, -extentAngle, Arc2D.OPEN);
		GeneralPath path = new GeneralPath();
		path.moveTo((float) arc1.getStartPoint().getX(), (float) arc1.getStartPoint().getY());
		path.append(arc1.getPathIterator(null), false);
		path.append(arc2.getPathIterator(null), true);
		path.closePath();
		// A section counts as selected when its key equals the flag value of the owner's dataset.
		boolean selected = key.equals(DualPiePlot.getDataset(owner).getFlags());

		if (point == null) {
			if (pass == 0) {
				Paint shadowPaint = getShadowPaint();
				double shadowXOffset = getShadowXOffset();
				double shadowYOffset = getShadowYOffset();
				// The shadow is the segment path shifted by the shadow offsets, and it is painted
				// only when a shadow paint is set.
				if (shadowPaint != null) {
					Shape shadowArc = ShapeUtilities.createTranslatedShape(path, (float) shadowXOffset,
							(float) shadowYOffset);
					g2.setPaint(shadowPaint);
					g2.fill(shadowArc);
				}
			}

			if (pass == 1) {
				Paint paint = lookupSectionPaint(key, true);
				if (selected) {
					// With a hover point present, the selected segment gets a cyclic gradient from
					// white at the centre of the arc bounds to the section colour at the hover
					// point. The cast means the section paint must be a Color here.
					if (DualPiePlot.getHoverPoint(owner) != null) {
						float cx = (float) (arcBounds.getX() + (arcBounds.getWidth() / 2));
						float cy = (float) (arcBounds.getY() + (arcBounds.getHeight() / 2));
						paint = new GradientPaint(cx, cy, Color.white, (float) DualPiePlot.getHoverPoint(owner).getX(),
								(float) DualPiePlot.getHoverPoint(owner).getY(), (Color) paint, true);
					}
					g2.setPaint(paint);
					g2.fill(path);
				} else {
					g2.setPaint(paint);
					g2.fill(path);
				}

				// outline the arc section
				Paint outlinePaint = lookupSectionOutlinePaint(key);
				Stroke outlineStroke = lookupSectionOutlineStroke(key);
				if (outlinePaint != null && outlineStroke != null) {
					g2.setPaint(outlinePaint);
					g2.setStroke(outlineStroke);
					g2.draw(path);
				}
				// An entity carrying the segment path, tooltip and URL is recorded only when
				// rendering info is being collected, so hit-testing follows the ring shape.
				if (state.getInfo() != null) {
					EntityCollection entities = state.getEntityCollection();
					if (entities != null) {
						String tip = null;
						PieToolTipGenerator tipster = getToolTipGenerator();
						if (tipster != null) {
							tip = tipster.generateToolTip(dataset, key);
						}
						String url = null;
						PieURLGenerator urlster = getURLGenerator();
						if (urlster != null) {
							url = urlster.generateURL(dataset, key, getPieIndex());
						}
						PieSectionEntity entity = new PieSectionEntity(path, dataset, getPieIndex(), section, key, tip,
								url);
						entities.add(entity);
					}
				}
			}

			// Pass 2 only outlines the selected segment, drawing the owner's shared paint and
			// dashed stroke over the fills from pass 1.
			if (selected && pass == 2) {
				Paint paint = DualPiePlot.getDefaultPaint();
				Stroke stroke = DualPiePlot.getDashedStroke();
				g2.setPaint(paint);
				g2.setStroke(stroke);
				g2.draw(path);
			}
		}
		state.setLatestAngle(endAngle);

	}

	@Override
	protected Paint lookupSectionPaint(Comparable key, boolean selected) {
		// Looks up colours in the owner's outer pie, so this ring uses the same section colours as
		// that pie.
		return DualPiePlot.getOuterPie(owner).lookupSectionPaint(key, selected);
	}

}
