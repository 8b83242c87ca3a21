/*
 * Draws a ring chart whose section colours come from the owning plot and whose selected section
 * stands out through a gradient fill and an extra outline. drawSection handles three passes. Every
 * call reads its start angle from the shared PiePlotState and stores its end angle back, so within
 * a pass the sections must be drawn in dataset order. Each call rebuilds the section's ring-shaped
 * path from an outer arc and an inset inner arc, then does only its own pass's work: the shadow;
 * the fill, outline and hover entity; or the highlight outline.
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
	 * Supplies the section paints, the selected key and the gradient end point, all read through
	 * PfPlot's static accessors each time a section is drawn.
	 */
	final PfPlot owner;

	public HighlightRingPlot(PfPlot owner, PieDataset dataset) {
		
		super(dataset);
		this.owner = owner;
		
	}

	/**
	 * Label drawing is left to RingPlot; both label overrides only delegate to the superclass.
	 */
	@Override
	protected void drawLabels(Graphics2D g2, List keys, double totalValue, Rectangle2D plotArea, 
			Rectangle2D pieArea, PiePlotState state) {	
			
		super.drawLabels(g2, keys, totalValue, plotArea, pieArea, state);
		
	}
	
	@Override
	protected void drawSimpleLabels(Graphics2D g2, List keys, double totalValue, Rectangle2D plotArea, 
									Rectangle2D pieArea, PiePlotState state) {
		super.drawSimpleLabels(g2, keys, totalValue, plotArea, pieArea, state);
		
	}
	
	
    /**
     * Section colours come from the owner's paint source rather than from this plot's own paint
     * settings.
     */
    @Override
    protected Paint lookupSectionPaint(Comparable key, boolean selected) {

       return PfPlot.paintSourceOf(owner).lookupSectionPaint(key, selected);

    }

	
    // pass 0 draws the shadow, pass 1 the section with its outline, pass 2 the highlight outline
    protected void drawSection(Graphics2D g2, int section, PiePlotState state, int pass) {
    	
        // A null value draws nothing and returns before the latest angle is updated.
        PieDataset dataset = getDataset();
        Number n = dataset.getValue(section);
        if (n == null) {
            return;
        }
        double value = n.doubleValue();
        double angle1;
        double angle2;

            // Sections run clockwise from the latest angle: a value of 25 out of a total of 100,
            // starting at 90 degrees, ends at 90 - 25/100*360 = 0, which gives an arc angle of
            // -90.
            angle1 = state.getLatestAngle();
            angle2 = angle1 - value 
                    / state.getTotal() * 360.0;
       
        double arcAngle = angle2 - angle1;

        
        // Sections too thin to draw are skipped, but the angle still advances so the following
        // sections keep their place. A skipped section also gets no entity and so no tooltip.
        if (Math.abs(arcAngle) <= getMinimumArcAngleToDraw()) {
            state.setLatestAngle(angle2);
            return;
        }

        Comparable key = getSectionKey(section);
        double percent = 0.0;
        // The explode amount is scaled against the largest explode percent, so 0.1 against a
        // maximum of 0.2 gives 0.5. When no section is exploded it stays 0.
        double max = getMaximumExplodePercent();
        if (max > 0.0) {
            percent = getExplodePercent(key) / max;
        }

        Rectangle2D arcBounds = getArcBounds(state.getPieArea(), 
                state.getExplodedPieArea(), angle1, arcAngle, percent);
        
		// outer arc of the section
		Arc2D oArc = new Arc2D.Double(arcBounds, angle1, arcAngle, Arc2D.OPEN);
		
		// now get the inner arc
		
		double factor = getSectionDepth() / 2.0;  // assume depth is same on both sides of the pie

        // Relative insets trim that fraction of the width or height from each side. A section
        // depth of 0.2 therefore removes 10% per side and leaves an inner ellipse 80% the size of
        // the outer one.
        RectangleInsets factorInsets = new RectangleInsets(UnitType.RELATIVE, factor, factor, factor, factor);
  
        Rectangle2D ellipseBounds = new Rectangle2D.Double();

        ellipseBounds.setRect(arcBounds);
        RectangleInsets currentInsets = factorInsets;
        currentInsets.trim(ellipseBounds);

        // The inner arc runs backwards from the outer arc's end to its start. Appending it with a
        // connecting line and then closing the path traces a single ring segment.
        Arc2D iArc = new Arc2D.Double(ellipseBounds, angle1+arcAngle, -arcAngle, Arc2D.OPEN);

        GeneralPath gp = new GeneralPath();  // inner arc + outer arc are made into one section		
		
        gp.moveTo((float) oArc.getStartPoint().getX(), (float) oArc.getStartPoint().getY());
        gp.append(oArc.getPathIterator(null), false);
        gp.append(iArc.getPathIterator(null), true);
		gp.closePath();
		
		// highlighted section
		boolean target = key.equals(PfPlot.datasetOf(owner).getSelectedKey());

        // The shadow is the section path shifted by the shadow offsets. With no shadow paint, pass
        // 0 draws nothing but still advances the angle.
        if (pass == 0) {
            Paint shadowPaint = getShadowPaint();
            double shadowXOffset = getShadowXOffset();
            double shadowYOffset = getShadowYOffset();
            if (shadowPaint != null) {
                Shape shadowArc = ShapeUtilities.createTranslatedShape(
                        gp, (float) shadowXOffset, 
                        (float) shadowYOffset);
                g2.setPaint(shadowPaint);
                g2.fill(shadowArc);
            }
        }
        else if (pass == 1) {
        	
	            // The paint is always requested with the selected flag set. The selected section
	            // is set apart by the gradient below and by the pass 2 outline instead.
	            Paint paint = lookupSectionPaint(key, true);
	            
	            if (target) {
	            	
	            	// For the selected section, a cyclic gradient runs from white at the centre of
	            	// the arc bounds to the section colour at the owner's gradient point, so the
	            	// section paint must be a Color for this cast. With no gradient point, the
	            	// selected section is filled like the others.
	            	if (PfPlot.gradientPointOf(owner) != null) {
	            		
	            		float x1 = (float) (arcBounds.getX()+arcBounds.getWidth()/2);
	            		float y1 = (float) (arcBounds.getY()+arcBounds.getHeight()/2);
	            		
	            		paint = new GradientPaint(x1, y1, 
	            			Color.WHITE, (float) PfPlot.gradientPointOf(owner).getX(), (float) PfPlot.gradientPointOf(owner).getY(), (Color) paint,
	            			true);
	            		
	            	}
	            	
	            	g2.setPaint(paint);
	            	g2.fill(gp);	
	            	
	            }
	            else {
	            	
	            	g2.setPaint(paint);
	            	g2.fill(gp);
	            	
	            }
        	
        	// The normal outline is drawn only when both a paint and a stroke are set for the key.
        	Paint outlinePaint = lookupSectionOutlinePaint(key);
            Stroke outlineStroke = lookupSectionOutlineStroke(key);
            if (outlinePaint != null && outlineStroke != null) {
            	
                g2.setPaint(outlinePaint);
                g2.setStroke(outlineStroke);
                g2.draw(gp);
                
            }

            // A hover entity holding the section path, tooltip and URL is recorded only when
            // rendering info and an entity collection exist. A missing generator leaves the tip or
            // the url null.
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
                        url = urlster.generateURL(dataset, key, 
                                getPieIndex());
                    }
                    
                    PieSectionEntity entity = new PieSectionEntity(gp, dataset, 
                            getPieIndex(), section, key, tip, url);
                    
                    entities.add(entity);
                    
                }
            }
        }
        else if (pass == 2) {
        	
        	// Pass 2 strokes only the selected section, using PfPlot's highlight paint and stroke.
        	if (target) {
	            Paint outlinePaint = PfPlot.getHighlightOutlinePaint();
	            Stroke outlineStroke = PfPlot.getHighlightOutlineStroke();
	            g2.setPaint(outlinePaint);
	            g2.setStroke(outlineStroke);
	            g2.draw(gp);
        	}
        	
        }
        // Storing the end angle is what positions the next section, and it happens on every pass
        // that reaches this point.
        state.setLatestAngle(angle2);
    }


	
}
