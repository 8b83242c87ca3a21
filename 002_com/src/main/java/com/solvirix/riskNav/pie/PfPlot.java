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
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * A plot that draws an inner pie surrounded by an outer ring.
 */
public class PfPlot extends Plot implements DatasetChangeListener {
	private static final Paint blackPaint = Color.black;
	
	private static final Stroke dashedStroke = new BasicStroke(
			3.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,1.0f,
			new float[] {10.0f,10.0f},0.0f);
	
	private static final double explodeFactor = 0.12;
	
	/** The data to plot */
	private RiskPieDataset dataset = null;
	
	/** The inner plot */
	private PieSectionPlot innerPlot = null;
	
	/** The outer plot */
	private HighlightRingPlot outerPlot = null;
	
	/** Indicates if this pie chart is expanded */
	private boolean expanded = false;
	
	/** Show the labels? */
	private boolean labelsVisible = true;
	
	/** Indicates the current level of expansion */
	private double expansion = 0.0;
	
	private PieChartPanel settings = null;
	
	private final OlapModel model;
	
	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toString() {
		return "PfPlot[" + model.getPortfolio().getName() + "]";
	}
	
	private Point2D hoverPoint = null;
	
	/**
	 * Creates a new instance of <code>PfPlot</code>.
	 * 
	 * @param dataset the model.
	 * @param settings the settings for the rendering.
	 * @param model the overall model.
	 */
	public PfPlot(RiskPieDataset dataset,final PieChartPanel settings,final OlapModel model) {
		this.dataset = dataset;
		this.settings = settings;
		// The plot listens to the dataset so that data changes reach its own listeners.
		this.dataset.addChangeListener(this);
		this.model = model;

		this.innerPlot = new PieSectionPlot(this,this.dataset.getPieDataset());
		this.outerPlot = new HighlightRingPlot(this,this.dataset.getSelectionDataset());
		
		// With no background, the two overlaid sub-plots don't paint over each other or over this
		// plot's background.
		this.outerPlot.setBackgroundPaint(null);
		this.innerPlot.setBackgroundPaint(null);
		this.outerPlot.setInteriorGap(0.0);
		this.innerPlot.setInteriorGap(0.0);
		// The sub-plots draw no labels of their own; labelling is done once at the end of
		// drawPies.
		this.innerPlot.setLabelGenerator(null);
		this.outerPlot.setLabelGenerator(null);
		// A single tooltip generator tied to this plot serves both the pie and the ring.
		PieTooltipGenerator tg = new PieTooltipGenerator(this);
		this.innerPlot.setToolTipGenerator(tg);
		this.outerPlot.setToolTipGenerator(tg);
		this.innerPlot.setOutlineVisible(false);
		this.outerPlot.setOutlineVisible(false);
		this.innerPlot.setDirection(Rotation.CLOCKWISE);
		this.outerPlot.setDirection(Rotation.CLOCKWISE);
		
		// This sets both sub-plots, so they always agree on circularity.
		this.setCircular(true);
	}

	/**
	 * Returns <code>true</code> if the plot is circular, and <code>false</code>
	 * otherwise.
	 * 
	 * @return A boolean.
	 */
	public boolean isCircular() {
		return this.innerPlot.isCircular();
	}

	/**
	 * Sets a flag that controls whether the pie chart is circular or shaped
	 * as an ellipse.
	 * 
	 * @param circular  the new value of the flag.
	 */
	public void setCircular(boolean circular) {
		this.innerPlot.setCircular(circular);
		this.outerPlot.setCircular(circular);
	}
	
	public String getPlotType() {
		return "PfPlot";
	}

	/**
	 * Returns the collection of legend items for the pie chart.
	 * 
	 * @return The legend items.
	 */
	public LegendItemCollection getLegendItems() {
		return this.innerPlot.getLegendItems();
	}	
	
	/**
	 * Expands the region
	 */
	public void expand() {
		// Steps of 0.01 up to a cap of 0.3, so 30 calls reach the limit. Each step asks listeners
		// to redraw.
		this.expansion += 0.01;
		this.expansion = Math.min(this.expansion, 0.3);
		notifyListeners(new PlotChangeEvent(this));
	}
	
	/**
	 * Indicates whether the expansion is still below its maximum.
	 * @return a boolean.
	 */
	public boolean canGrow() {
		return this.expansion < 0.30;
	}
	
	/**
	 * Collapses the region
	 */
	public void collapse() {
		// Steps of 0.01 down, never below 0.
		this.expansion -= 0.01;
		this.expansion = Math.max(this.expansion, 0.0);
		notifyListeners(new PlotChangeEvent(this));
	}
	
	/**
	 * Checks if this region can be collapsed.
	 * @return a boolean
	 */
	public boolean hasExpansion() {
		return this.expansion > 0.0;
	}
	
	/**
	 * Sets the shadow state.
	 * @param state whether a shadow is drawn.
	 */
	public void setShadowEnabled(boolean state) {
		// A null paint turns the shadow off in both sub-plots.
		Color c = state ? Color.gray : null;
		this.outerPlot.setShadowPaint(c);
		this.innerPlot.setShadowPaint(c);
		notifyListeners(new PlotChangeEvent(this));
	}
	
	public boolean hasShadow() {
		// Only the outer plot is checked; setShadowEnabled always keeps both in step.
		return this.outerPlot.getShadowPaint()!=null;
	}
	
	/**
	 * @return the expanded
	 */
	public boolean getExpanded() {
		return this.expanded;
	}

	/**
	 * @param expanded the expanded to set
	 */
	public void setExpanded(boolean expanded) {
		// Returns early when the value is unchanged, so no needless dataset change event is fired.
		if(expanded==this.expanded) return;
		this.expanded = expanded;
		this.dataset.fireDatasetChanged();
	}
	
	/**
	 * @return the labelsVisible
	 */
	public boolean getLabelsVisible() {
		return this.labelsVisible;
	}

	/**
	 * @param labelsVisible the labelsVisible to set
	 */
	public void setLabelsVisible(boolean labelsVisible) {
		this.labelsVisible = labelsVisible;
	}
	
	/**
	 * @return the configuration
	 */
	public PieChartPanel getSettings() {
		return this.settings;
	}
	
	/**
	 * Draws the plot on a Java 2D graphics device (such as the screen or a 
	 * printer).
	 *
	 * @param g2  the graphics device.
	 * @param area  the area within which the plot (including axes) should be 
	 *              drawn.
	 * @param anchor  the anchor point (<code>null</code> permitted).
	 * @param parentState  the state from the parent plot, if there is one.
	 * @param info  collects information about the drawing (<code>null</code> 
	 *              permitted)
	 */
	public void draw(Graphics2D g2,Rectangle2D area,Point2D anchor,PlotState parentState,final PlotRenderingInfo info) {
		// adjust for insets...
		RectangleInsets insets = getInsets();
		// trim changes area in place, so everything below works inside the insets.
		insets.trim(area);
		if(info!=null) {
			info.setPlotArea(area);
			info.setDataArea(area);
		}
		drawBackground(g2,area);
		drawOutline(g2,area);
		
		// The clip and composite are changed only for the pies and restored before the final
		// outline.
		Shape savedClip = g2.getClip();
		g2.clip(area);
		Composite originalComposite = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,getForegroundAlpha()));
		if(this.dataset.isEmpty()) drawNoDataMessage(g2,area);
		else drawPies(g2,area,info);
		g2.setClip(savedClip);
		g2.setComposite(originalComposite);
		drawOutline(g2,area);
	}
	
	/**
	 * Draws the pies.
	 * 
	 * @param g2
	 *            the graphics device (<code>null</code> not permitted).
	 * @param area
	 *            the plot area (<code>null</code> not permitted).
	 * @param info
	 *            chart rendering information (<code>null</code> permitted).
	 */
	protected void drawPies(final Graphics2D g2,final Rectangle2D area,final PlotRenderingInfo info) {
		
		// The inner guy
		final PiePlotState innerState = this.innerPlot.initialise(g2, area, this.innerPlot, null, info);
		final PiePlotState outerState = this.outerPlot.initialise(g2, area, this.outerPlot, null, info);
		
		// Each exploded slice gets a gap worth total × expansion, so the total grows by one gap
		// per non-neutral slice. For example, total 100, expansion 0.1 and 5 slices with 1 neutral
		// gives a gap of 10 and a new total of 140.
		final double innerExplode = innerState.getTotal() * this.expansion;
		innerState.setTotal(innerState.getTotal() + (this.dataset.getSliceCount() - this.dataset.countNeutral()) * innerExplode);
		
		final double outerExplode = outerState.getTotal() * this.expansion;
		outerState.setTotal(outerState.getTotal() + (this.dataset.getSliceCount() - this.dataset.countUnsigned()) * outerExplode);
		
		double labelReserve = 0.0;
		
		// The constructor clears the label generator, so this reserve stays 0 unless a generator
		// is set afterwards.
		if (this.outerPlot.getLabelGenerator()!=null && !this.outerPlot.getSimpleLabels()) {
			labelReserve = this.outerPlot.getLabelGap()+ this.outerPlot.getMaximumLabelWidth();
		}
		
		double gapHorizontal = (area.getWidth() * (this.outerPlot.getInteriorGap() + labelReserve)) * 2;
		double gapVertical = area.getHeight() * this.outerPlot.getInteriorGap() * 2;
		double linkX = area.getX() + gapHorizontal / 2;
		double linkY = area.getY() + gapVertical / 2;
		double linkW = area.getWidth() - gapHorizontal;
		double linkH = area.getHeight() - gapVertical;
		
		// A circular pie takes the largest centred square. For example, 300 × 200 becomes a 200 ×
		// 200 square shifted 50 to the right.
		if (isCircular()) {
			double min = Math.min(linkW, linkH) / 2;
			linkX = (linkX + linkX + linkW) / 2 - min;
			linkY = (linkY + linkY + linkH) / 2 - min;
			linkW = 2 * min;
			linkH = 2 * min;
		}
		// The inner pie is inset by 0.12 plus the expansion on each side, so at most 0.42 once
		// expansion is capped at 0.3. With linkW 200 and no expansion, the inset is 24 and the
		// inner width is 152. At full expansion the width is 16% of linkW.
		double offset = explodeFactor + this.expansion;
		double ix = linkX + linkW*offset;
		double iy = linkY + linkH*offset;
		double iw = linkW - linkW*offset*2;
		double ih = linkH - linkH*offset*2;
		Rectangle2D linkOut = new Rectangle2D.Double(linkX, linkY, linkW, linkH);
		outerState.setLinkArea(linkOut);
		Rectangle2D linkIn = new Rectangle2D.Double(ix, iy, iw, ih);
		innerState.setLinkArea(linkIn);

		labelReserve = this.outerPlot.getSimpleLabels() ? 0.0 : this.outerPlot.getLabelLinkMargin();
		gapHorizontal = linkOut.getWidth() * labelReserve * 2;
		gapVertical = linkOut.getHeight() * labelReserve * 2;
		double explodedX = linkX + gapHorizontal / 2;
		double explodedY = linkY + gapVertical / 2;
		double explodedW = linkW - gapHorizontal;
		double explodedH = linkH - gapVertical;
		Rectangle2D explodedAreaOut = new Rectangle2D.Double(explodedX, explodedY, explodedW, explodedH);
		double maxExplodePercent = this.outerPlot.getMaximumExplodePercent();
		// The pie shrinks by p / (1 + p) so that a section exploded by p still fits. For example,
		// 0.25 gives 0.2, so the pie keeps 80% of the exploded area.
		double percentOut = maxExplodePercent / (1.0 + maxExplodePercent);
		
		outerState.setExplodedPieArea(explodedAreaOut);
		// The inner pie uses its link area directly, with no label-link margin, since labels
		// belong only to the ring.
		Rectangle2D explodedAreaIn = linkIn;
		
		maxExplodePercent = this.innerPlot.getMaximumExplodePercent();
		double percentIn = maxExplodePercent / (1.0 + maxExplodePercent);
		innerState.setExplodedPieArea(explodedAreaIn);
		
		gapHorizontal = explodedAreaIn.getWidth() * percentIn;
		gapVertical = explodedAreaIn.getHeight() * percentIn;
		Rectangle2D pieAreaIn = new Rectangle2D.Double(
			explodedAreaIn.getX() + gapHorizontal / 2,
			explodedAreaIn.getY() + gapVertical / 2,
			explodedAreaIn.getWidth() - gapHorizontal,
			explodedAreaIn.getHeight() - gapVertical
		);
		
		gapHorizontal = explodedAreaOut.getWidth() * percentOut;
		gapVertical = explodedAreaOut.getHeight() * percentOut;
		Rectangle2D pieAreaOut = new Rectangle2D.Double(
			explodedAreaOut.getX() + gapHorizontal / 2,
			explodedAreaOut.getY() + gapVertical / 2,
			explodedAreaOut.getWidth() - gapHorizontal,
			explodedAreaOut.getHeight() - gapVertical
		);
		
		innerState.setPieArea(pieAreaIn);
		innerState.setPieCenterX(pieAreaIn.getCenterX());
		innerState.setPieCenterY(pieAreaIn.getCenterY());
		innerState.setPieWRadius(pieAreaIn.getWidth() / 2);
		innerState.setPieHRadius(pieAreaIn.getHeight() / 2);
		
		outerState.setPieArea(pieAreaOut);
		outerState.setPieCenterX(pieAreaOut.getCenterX());
		outerState.setPieCenterY(pieAreaOut.getCenterY());
		outerState.setPieWRadius(pieAreaOut.getWidth() / 2);
		outerState.setPieHRadius(pieAreaOut.getHeight() / 2);
		
		List keys = this.dataset.getKeys();
		// three passes, each drawing the inner pie and then the outer ring
		for(int period=0;period<3;period++) {
			for (int i = 0; i < keys.size(); i++) {
				final Number v = this.dataset.getPieDataset().getValue(i);
				if (v != null) {
					final double current = v.doubleValue();
					// Written as !(x > 0) so that zero, negative and NaN values are all skipped.
					if (!(current > 0.0)) continue;
					this.innerPlot.drawSection(g2,i,innerState,period,outerState);
					// The angle goes down because the direction is clockwise. Stepping it past a
					// gap of innerExplode / total × 360 leaves an empty wedge after each drawn
					// slice, about 25.7 degrees in the example above. It only steps for slices
					// that were actually drawn.
					innerState.setLatestAngle(innerState.getLatestAngle() - innerExplode / innerState.getTotal() * 360.0);
				}
			}
			
			for (int i = 0; i < keys.size(); i++) {
				final Number v = this.dataset.getSelectionDataset().getValue(i);
				if (v != null) {
					final double current = v.doubleValue();
					if (!(current > 0.0)) continue;
					// Values the dataset marks as negligible get no outer ring section.
					if (this.dataset.isNegligible(current)) continue;
					this.outerPlot.drawSection(g2, i, outerState, period);
					// This uses the same gap stepping as the inner pie, but based on the outer
					// ring's own total and gap.
					outerState.setLatestAngle(outerState.getLatestAngle() - outerExplode / outerState.getTotal() * 360.0);
				}
			}
		}
			
		// Labels are placed against the outer link area and the outer total, which includes the
		// gap padding.
		if (this.outerPlot.getSimpleLabels()) this.outerPlot.drawSimpleLabels(g2,keys,outerState.getTotal(),area,linkOut,outerState);
		else this.outerPlot.drawLabels(g2, keys, outerState.getTotal(),area, linkOut, outerState);
	}

	// Accessors used by the inner and outer section plots.
	static RiskPieDataset getDataset(PfPlot plot) { return plot.dataset; }
	static OlapModel getModel(PfPlot plot) { return plot.model; }
	static RiskPieDataset datasetOf(PfPlot plot) { return plot.dataset; }
	static PieSectionPlot paintSourceOf(PfPlot plot) { return plot.innerPlot; }
	static boolean getExpandedState(PfPlot plot) { return plot.expanded; }
	static void setHoverPoint(PfPlot plot, Point2D point) { plot.hoverPoint = point; }
	static Point2D gradientPointOf(PfPlot plot) { return plot.hoverPoint; }
	static Paint getBlackPaint() { return blackPaint; }
	static Stroke getDashedStroke() { return dashedStroke; }
	static Paint getHighlightOutlinePaint() { return blackPaint; }
	static Stroke getHighlightOutlineStroke() { return dashedStroke; }
}
