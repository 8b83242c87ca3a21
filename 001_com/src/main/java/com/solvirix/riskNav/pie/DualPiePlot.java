/*
 * Draws two concentric pies from one RiskPieDataset as a JFreeChart plot: a PieChartPlot fed by
 * the slice values and a HighlightRingPlot fed by the visible values. The constructor sets up both
 * sub-plots alike and registers this plot as a listener on the dataset. draw trims insets, clips
 * and sets alpha, then drawPies lays out both pies, draws them in three passes and adds labels on
 * the ring. A growth factor, stepped by the animation methods between 0 and 0.3, enlarges each
 * pie's total so that every drawn section is followed by an empty wedge. Static accessors let
 * same-package helpers read private state.
 */
package com.solvirix.riskNav.pie;

import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.plot.PiePlotState;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.util.Rotation;

/**
 * Plot drawing two pies, one inside the other.
 *
 */
public class DualPiePlot extends Plot implements DatasetChangeListener {
    private static final Paint defaultPaint = Color.BLACK;

    /** Dashed stroke */
    private static final Stroke dashed = new BasicStroke(3f, BasicStroke.CAP_BUTT, 
            BasicStroke.JOIN_ROUND, 1f, new float[] {10f, 10f}, 0f);

    /**
     * Fraction of the square's side taken off each edge to place the PieChartPlot inside the
     * ring's area; growth is added to it.
     */
    private static final double gap = 0.12;

    private RiskPieDataset dataset = null;
    
    private PieChartPlot outerPie = null;
    private HighlightRingPlot innerPie = null;

    private boolean exploded = false;
    private boolean enabled = true;

    /**
     * Stays within 0 to 0.3; it widens the wedges between sections and also shrinks the
     * PieChartPlot.
     */
    private double growth = 0.0;
    
    private FeatureFlags state = null;
    private Point2D hoverPoint = null;
    private final OlapModel model; 

    public DualPiePlot(RiskPieDataset dataset, FeatureFlags state, OlapModel model) {
        this.dataset = dataset;
        this.state = state;
        // Registers before the sub-plots exist, so dataset events reach this plot from the start.
        this.dataset.addChangeListener(this);
        
        this.model = model;
        
        this.outerPie = new PieChartPlot(this, this.dataset.getSliceValues());
        this.innerPie = new HighlightRingPlot(this, this.dataset.getVisibleValues());
        this.innerPie.setBackgroundPaint(null);
        this.outerPie.setBackgroundPaint(null);
        
        this.innerPie.setInteriorGap(0D);
        this.outerPie.setInteriorGap(0D);
        
        this.outerPie.setLabelGenerator(null);
        this.innerPie.setLabelGenerator(null);
        
        // One generator is shared by both sub-plots, so tooltips on either pie go back to this
        // plot.
        PieTooltipGenerator ptg = new PieTooltipGenerator(this);
        this.outerPie.setToolTipGenerator(ptg);
        this.innerPie.setToolTipGenerator(ptg);
        
        this.outerPie.setOutlineVisible(false);
        this.innerPie.setOutlineVisible(false);
        this.outerPie.setDirection(Rotation.CLOCKWISE);
        this.innerPie.setDirection(Rotation.CLOCKWISE);
        
        // Must come after both sub-plots are built because it sets the flag on each of them.
        setCircular(true);
    }
    
    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String toString() {
        return "PfPlot[" + model.getDefinition().getName() + "]";
    }
    

    public boolean isCircular() {
        // Only the PieChartPlot is asked, which is enough because setCircular always sets both.
        return outerPie.isCircular();
    }
    public void setCircular(boolean _circular) {
        outerPie.setCircular(_circular);
        innerPie.setCircular(_circular);
    }
    
    public String getPlotType() {
        return "PfPlot";
    }
    
    public LegendItemCollection getLegendItems() {
        return this.outerPie.getLegendItems();
    }
    
    /**
     * With a step of 0.01 it takes about 30 calls to reach the cap; any overshoot is clamped to
     * 0.3 before listeners are told to redraw.
     */
    public void growAnimation() {
        this.growth += 0.01;
        this.growth = Math.min(growth, 0.3);
        notifyListeners(new PlotChangeEvent(this));
    }
    public boolean canGrow() {
        return (this.growth < 0.3);
    }
    
    public void shrinkAnimation() {
        this.growth -= 0.01;
        this.growth = Math.max(growth, 0.0D);
        notifyListeners(new PlotChangeEvent(this));
    }
    public boolean canShrink() {
        return (this.growth > 0);
    }

    public void setShadowVisible(boolean _visible) {
        // A null shadow paint turns shadows off, and hasShadow reads exactly that null from the
        // ring.
        Color c = _visible ? Color.gray : null;
        this.innerPie.setShadowPaint(c);
        this.outerPie.setShadowPaint(c);
        notifyListeners(new PlotChangeEvent(this));
    }
    public boolean hasShadow() {
        return (this.innerPie.getShadowPaint() != null);
    }

    public boolean isExploded() {
        return exploded;
    }
    public void setExploded(boolean exploded) {
        // Only a real change fires a dataset event, which reaches this plot through the listener
        // added in the constructor.
        if (exploded != this.exploded) {
            this.exploded = exploded;
            this.dataset.fireDatasetChanged();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }
    public void setEnabled(boolean _enabled) {
        // Sends no change event, so callers must trigger any redraw themselves.
        this.enabled = _enabled;
    }

    public FeatureFlags getState() {
        return this.state;
    }
    
    @Override
    public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState state, PlotRenderingInfo info) {
        getInsets().trim(area);
        if (info != null) {
            info.setPlotArea(area);
            info.setDataArea(area);
        }

        drawBackground(g2, area);
        drawOutline(g2, area);

        // Plot the data (unless the dataset is empty)...
        Shape savedClip = g2.getClip();
        // The clip and composite are saved first and restored below, so drawing that follows on
        // the same Graphics2D is neither clipped nor translucent.
        g2.clip(area);
        Composite originalComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                getForegroundAlpha()));

        if (!this.dataset.isEmpty()) {
            drawPies(g2, area, info);
        }
        else {
            drawNoDataMessage(g2, area);
        }

        g2.setClip(savedClip);
        g2.setComposite(originalComposite);

        drawOutline(g2, area);
    }

    /**
     * Draw the pie representations.
     */
    protected void drawPies(Graphics2D g2, Rectangle2D plotArea, PlotRenderingInfo info) {
        // Both states are built over the same plot area; the code below then replaces their areas,
        // centres and radii.
        PiePlotState outerState = this.outerPie.initialise(g2, plotArea, this.outerPie, null, info);
        PiePlotState innerState = this.innerPie.initialise(g2, plotArea, this.innerPie, null, info);
        
        double innerWidth  = 0.0;
        
        double outerTotal = outerState.getTotal();
        double outerDelta = outerTotal * this.growth;
        // The added share is growth times the total for each slice not counted by
        // countEquityNeutral; for example total 100, growth 0.1, 5 slices with 1 counted gives 100
        // + 10*4 = 140.
        outerState.setTotal(outerTotal + outerDelta * (this.dataset.getSliceCount() - this.dataset.countEquityNeutral()));
        
        double innerTotal = innerState.getTotal();
        double innerDelta = innerTotal * this.growth;
        // Same enlargement for the ring, but the slices excluded are those counted by
        // countNeutral.
        innerState.setTotal(innerTotal + innerDelta * (this.dataset.getSliceCount() - this.dataset.countNeutral()));
        
        // The constructor removes both label generators, so this adds width only if one is set
        // later; with the interior gap at 0 the margins start out as 0.
        if ((this.innerPie.getLabelGenerator() != null) && !this.innerPie.getSimpleLabels()) {
            innerWidth = this.innerPie.getMaximumLabelWidth() + this.innerPie.getLabelGap();
        }
        innerWidth = innerWidth + this.innerPie.getInteriorGap();
        innerWidth = innerWidth * plotArea.getWidth() * 2D;
        
        double innerHeight = this.innerPie.getInteriorGap() * plotArea.getHeight() * 2D;

        double midX = plotArea.getX() + innerWidth / 2.0D;
        double midY = plotArea.getY() + innerHeight / 2.0D;
        
        double width  = plotArea.getWidth()  - innerWidth;
        double height = plotArea.getHeight() - innerHeight;

        // Fits the largest centred square; for a 400x300 area at the origin the apothem is 150,
        // the top-left corner moves to (50, 0) and the square is 300x300.
        if (isCircular()) {
            double apothem = Math.min(width, height) / 2.0D;
            midX = ((midX + midX) + width) / 2.0D - apothem;
            midY = ((midY + midY) + height) / 2.0D - apothem;
            width = 2.0D * apothem;
            height = 2.0D * apothem;
        }

        // In that 300 square at growth 0, 0.12*300 = 36 is taken off each side, so the
        // PieChartPlot gets a 228x228 area at (86, 36).
        innerWidth  = ((gap + this.growth) * width);
        innerHeight = ((gap + this.growth) * height);

        double outerX      = midX + innerWidth;
        double outerY      = midY + innerHeight;
        double outerWidth  = width  - (2D * innerWidth);
        double outerHeight = height - (2D * innerHeight);
        
        Rectangle2D circLinks = new Rectangle2D.Double(midX, midY, width, height);
        // The ring uses the whole square for link lines and labels, while the PieChartPlot uses
        // the smaller centred area.
        innerState.setLinkArea(circLinks);

        Rectangle2D outerLinks = new Rectangle2D.Double(outerX, outerY, outerWidth, outerHeight);
        outerState.setLinkArea(outerLinks);

        double labelLinkMargin = 0.0D;
        // The link margin shrinks only the ring's exploded area, and only when full labels are
        // used.
        if (!this.innerPie.getSimpleLabels()) {
            labelLinkMargin = this.innerPie.getLabelLinkMargin();
        }
        innerWidth  = circLinks.getWidth()  * labelLinkMargin * 2.0D;
        innerHeight = circLinks.getHeight() * labelLinkMargin * 2.0D;
        
        double explodeWidth  = width  - innerWidth;
        double explodeHeight = height - innerHeight;
        
        Rectangle2D circExp = new Rectangle2D.Double(midX + innerWidth / 2.0D, midY + innerHeight / 2.0D, explodeWidth, explodeHeight);
        innerState.setExplodedPieArea(circExp);

        Rectangle2D outerExp = outerLinks;
        outerState.setExplodedPieArea(outerExp);

        double maxExplodePercent = this.outerPie.getMaximumExplodePercent();
        // A maximum explode share p leaves the pie p/(1+p) smaller than its exploded area; p =
        // 0.25 shrinks it by 20%, centred.
        double outerRatio = maxExplodePercent / (1.0 + maxExplodePercent);
        maxExplodePercent = this.innerPie.getMaximumExplodePercent();
        double innerRatio = maxExplodePercent / (1.0D + maxExplodePercent);

        explodeWidth  = outerExp.getWidth()  * outerRatio;
        explodeHeight = outerExp.getHeight() * outerRatio;
        
        Rectangle2D outerPie = new Rectangle2D.Double(outerExp.getX() + explodeWidth / 2.0D, outerExp.getY() + explodeHeight / 2.0D, 
                                                   outerExp.getWidth() - explodeWidth, outerExp.getHeight() - explodeHeight);

        explodeWidth  = circExp.getWidth()  * innerRatio;
        explodeHeight = circExp.getHeight() * innerRatio;
        
        Rectangle2D innerPie = new Rectangle2D.Double(circExp.getX() + explodeWidth / 2.0D, 
                                                   circExp.getY() + explodeHeight / 2.0D,
                                                   circExp.getWidth() - explodeWidth, circExp.getHeight() - explodeHeight);
        
        outerState.setPieArea(outerPie);
        outerState.setPieCenterX(outerPie.getCenterX());
        outerState.setPieCenterY(outerPie.getCenterY());
        outerState.setPieWRadius(outerPie.getWidth()  / 2.0D);
        outerState.setPieHRadius(outerPie.getHeight() / 2.0D);

        innerState.setPieArea(innerPie);
        innerState.setPieCenterX(innerPie.getCenterX());
        innerState.setPieCenterY(innerPie.getCenterY());
        innerState.setPieWRadius(innerPie.getWidth()  / 2.0D);
        innerState.setPieHRadius(innerPie.getHeight() / 2.0D);
        
        // Only the key count is used, as an index range into both value sets.
        List datasets = this.dataset.listKeys();
        
        // Both pies are drawn section by section in three passes
        for (int ring = 0; ring < 3; ring++) {
            for (int idx = 0; idx < datasets.size(); idx++) {
                Number currentValue = this.dataset.getSliceValues().getValue(idx);
                // The PieChartPlot skips only null and non-positive values.
                if ((currentValue != null) && (currentValue.doubleValue() > 0.0D)) {
                    this.outerPie.drawSection(g2, idx, outerState, ring, innerState);
                    // After each drawn section the running angle is set back by delta over the
                    // enlarged total; in the 140 example that is 10/140*360, about 25.7 degrees of
                    // empty wedge.
                    double angle = outerDelta / outerState.getTotal() * 360.0D;
                    outerState.setLatestAngle(outerState.getLatestAngle() - angle);
                }
            }
            
            for (int idx = 0; idx < datasets.size(); idx++) {
                Number currentValue = this.dataset.getVisibleValues().getValue(idx);
                if (currentValue != null) {
                    double value = currentValue.doubleValue();
                    // The ring also skips values the dataset calls negligible, so it may draw
                    // fewer sections than the PieChartPlot.
                    if ((value > 0.0D) && !this.dataset.isNegligible(value)) {
                        this.innerPie.drawSection(g2, idx, innerState, ring);
                        double angle = innerDelta / innerState.getTotal() * 360.0;
                        innerState.setLatestAngle(innerState.getLatestAngle() - angle);
                    }
                }
            }
        }

        boolean simpleLabels = this.innerPie.getSimpleLabels();

        if (simpleLabels) {
            // Labels are placed using the enlarged ring total and the full-square link area.
            this.innerPie.drawSimpleLabels(g2, datasets, innerState.getTotal(), plotArea, circLinks, innerState);
        }
        else {
            this.innerPie.drawLabels(g2, datasets, innerState.getTotal(), plotArea, circLinks, innerState);
        }
    }
    
    /**
     * These static accessors give classes in the same package access to private state without
     * public instance methods.
     */
    static OlapModel getModel(DualPiePlot plot) {
        return plot.model;
    }
    /**
     * Returns the point it stored, so a caller can assign and use it in one expression.
     */
    static Point2D setHoverPoint(DualPiePlot plot, Point2D point) {
        plot.hoverPoint = point;
        return point;
    }

    static RiskPieDataset getDataset(DualPiePlot plot) {
        return plot.dataset;
    }

    static Stroke getDashedStroke() {
        return dashed;
    }

    static Paint getDefaultPaint() {
        return defaultPaint;
    }

    static boolean readExploded(DualPiePlot plot) {
        return plot.exploded;
    }

    static Point2D getHoverPoint(DualPiePlot plot) {
        return plot.hoverPoint;
    }

    static PieChartPlot getOuterPie(DualPiePlot plot) {
        return plot.outerPie;
    }
}
