/*
 * Draws a pie chart whose sections can be shaded with a cyclic gradient running from the pie
 * centre to the middle of each section's outer edge. The section whose key matches the owner
 * model's assigned key always gets a white-centred gradient and a second outline on pass 2, and
 * its outer midpoint is stored on the owning DualPiePlot as the focus point. Section fill colours
 * come from the owner's model unless the owner reports default paint.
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

class PieChartPlot extends PiePlot
{
	/**
	 * Source of the model, the gradient flag, the focus point and the default-paint switch that
	 * drawing consults.
	 */
	final DualPiePlot owner;

	public PieChartPlot(DualPiePlot owner, PieDataset dataset)
	{
		super(dataset);
		this.owner=owner;
	}

	@SuppressWarnings("deprecation")
	protected void drawSection(Graphics2D g2, int section, PiePlotState state,
            int currentPass, PiePlotState info)
    {
        Number n = getDataset().getValue(section);
        if (n == null)
        {
            return;
        }

        double value = n.doubleValue();

        // sectionAngle is negative to get more pleasing anti-clockwise expansion
        double sectionAngle = -(value / state.getTotal()) * 360.0;
        double startAngle = state.getLatestAngle();
        double endAngle = startAngle + sectionAngle;
        Comparable key = getSectionKey(section);

        // Found again on every pass, so each pass agrees on which section is assigned.
        boolean assigned =key.equals(DualPiePlot.getModel(owner).getAssignedKey());
		// Only the separate info state records where the assigned section starts; the running
		// angle in state still moves on as usual.
		if (assigned) info.setLatestAngle(startAngle);
        
        double angle = (endAngle - startAngle);
        double ep = 0.0;
        double mep = this.getMaximumExplodePercent();
        if (mep > 0.0)
        {
            ep = this.getExplodePercent(key);
        }
        double mr = 0.0;
        if (mep > 0.0)
        {
            // Explode ratio for this section, from 0 to 1; for example a 0.1 explode percent with
            // a 0.2 maximum gives 0.5.
            mr = ep / mep;
        }
        // Sections thinner than the minimum arc are skipped for every pass, but the running angle
        // below still advances.
        if (Math.abs(angle) > this.getMinimumArcAngleToDraw())
        {
            Rectangle2D arcBounds = getArcBounds(state.getPieArea(),
                    state.getExplodedPieArea(), startAngle, angle, mr);
            Arc2D.Double arc = new Arc2D.Double(arcBounds, startAngle, angle,
                    Arc2D.PIE);
            if (currentPass == 0)
            {
                if (getShadowPaint() != null)
                {
                    Shape shadowArc = ShapeUtilities.createTranslatedShape(arc,
                            (float) getShadowXOffset(),
                            (float) getShadowYOffset());
                    g2.setPaint(getShadowPaint());
                    g2.fill(shadowArc);
                }
            }

            else if (currentPass == 1)
            {
                Paint paint = lookupSectionPaint(key, true);
                // The cast of paint to Color in the gradient below needs the section paint to be a
                // Color whenever this is true.
                final boolean showFocus=owner.isGradientEnabled()||assigned;
                if (showFocus)
                {
                	//get the center of the arc
    				float cx=(float)(arcBounds.getX()+arcBounds.getWidth()/2);
    				float cy=(float)(arcBounds.getY()+arcBounds.getHeight()/2);
                	double r=arcBounds.getWidth()/2;
                    // Angles run clockwise from the start, so half the sweep is subtracted; adding
                    // 720 only keeps the degrees positive. For a start of 90 and a sweep of -60
                    // this gives 780 degrees, the same direction as 60.
                    final double midAngle=(startAngle-Math.abs(angle/2)+ 720) / 180 * Math.PI;
    				//point on the outer edge in the middle of the section
    				float ox=(float)(cx+r*Math.cos(midAngle));
    				// Screen y grows downward, so the sine term is subtracted to place the point
    				// above the centre for angles under 180.
    				float oy=(float)(cy-r*Math.sin(midAngle));
    				if (assigned) DualPiePlot.setFocusPoint(owner, new Point2D.Float(ox, oy));
    				paint = new GradientPaint(cx, cy, 
    					assigned?Color.WHITE:DualPiePlot.getModel(owner).getHighlightColor(key.toString()),
    					ox,oy, (Color)paint,
    					true);
                }
                g2.setPaint(paint);
                g2.fill(arc);
                paint = lookupSectionOutlinePaint(key);
                Stroke stroke = lookupSectionOutlineStroke(key);
                if (this.getSectionOutlinesVisible())
                {
                    g2.setPaint(paint);
                    g2.setStroke(stroke);
                    g2.draw(arc);
                }

                // add an entity for the pie section
                if (state.getInfo() != null)
                {
                    EntityCollection entities = state.getEntityCollection();
                    if (entities != null)
                    {
                        String tip = null;
                        PieToolTipGenerator toolTipGenerator = this.getToolTipGenerator();
                        if (toolTipGenerator != null)
                        {
                            tip = this.getToolTipGenerator().generateToolTip(
                                    getDataset(), key);
                        }
                        String url = null;
                        PieURLGenerator urlGenerator = this.getURLGenerator();
                        if (urlGenerator != null)
                        {
                            url = this.getURLGenerator().generateURL(
                                    getDataset(), key, getPieIndex());
                        }
                        // Registers the clickable arc with its tooltip and URL so hit testing on
                        // the chart can find this section.
                        PieSectionEntity entity = new PieSectionEntity(arc,
                                getDataset(), getPieIndex(), section, key, tip,
                                url);
                        entities.add(entity);
                    }
                }
            }
            else if ((currentPass == 2) && assigned)
            {
                Paint paint= DualPiePlot.getAssignedOutlinePaint();
                Stroke stroke= DualPiePlot.getAssignedOutlineStroke();
                g2.setPaint(paint);
                g2.setStroke(stroke);
                g2.draw(arc);
            }
        }
        // Runs even for skipped sections so the next section starts where this one ends.
        state.setLatestAngle(endAngle);
    }
	
	@Override
	protected Paint lookupSectionPaint(Comparable key, boolean selected)
	{
		if (DualPiePlot.usesDefaultPaint(owner))
		{
			return super.lookupSectionPaint(key, selected);
		}
		return DualPiePlot.getModel(owner).getSectionColor(key.toString());
	}
    }
