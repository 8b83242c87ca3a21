package com.solvirix.riskNav.view.legend;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * An axis for numeric values with provision to add custom tick labels, keyed by token, at discreet
 * values.
 */
@SuppressWarnings("serial")
public class LabelledNumberAxis extends NumberAxis {
	
	/**
	 * Holds the ticks from the last draw; replaced whole after each draw so readers never see a
	 * list being filled. Starts empty, so getTicks before any drawing returns an empty list.
	 */
	private final AtomicReference<List<NumberTick>> tickLabels = new AtomicReference<>(Collections.emptyList());
	
	/**
	 * One entry per token; adding with an existing token replaces that entry's label and paints.
	 */
	private final Map<Object, TickPaints<NumberTick>> tickLabelEntries = new HashMap<>();

     /**
      * Returns the ticks recorded during the last drawing of the axis.
      */
    public List<NumberTick> getTicks() {
    	return Collections.unmodifiableList(tickLabels.get());
     }
     
     /**
      * As super, but then draws any previously added tick labels.
      */
     @Override
     protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {

     	// Custom labels are drawn after the standard ticks so they paint over any standard label
     	// at the same value.
     	final AxisState state = super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
     	
     	drawTickLabels(g2, cursor, dataArea, edge);
     	
     	// Only the standard ticks are recorded; the custom labels are not part of this list.
     	tickLabels.set(state.getTicks());
     	
     	return state;
     }

	/**
	 * Adds tick information with y-locations (i.e., values).
	 * @param token
	 * @param y
	 * @param label
	 */
	public void addTickLabel(final Object token, final double y, final String label, final Paint paint, final Paint backgroundPaint)  {
		
    	 final TextAnchor center = TextAnchor.CENTER;
    	 // The text is anchored at its top-centre, so the label hangs below the anchor point on a
    	 // vertical axis.
    	 final NumberTick upperLabel = new NumberTick(y, label, TextAnchor.TOP_CENTER, center, 0.0);
    	 
    	 // Adding a label does not redraw; call fireAxisChanged afterwards to have it shown.
    	 tickLabelEntries.put(token, new TickPaints<NumberTick>(upperLabel, paint, backgroundPaint));
     }
	
	/**
	 * Removes tick labels for the specified tokens. The tokens must be the same as those previously added. 
	 * @param tokens
	 */
	public void removeTickLabels(Object ...tokens) {
		for (Object token : tokens) {
			// Tokens with no entry are ignored, and no listeners are notified.
			tickLabelEntries.remove(token);
		}
	}
	
	/**
	 * Notifies listeners of changes.
	 */
	public void fireAxisChanged() {
		notifyListeners(new AxisChangeEvent(this));
	}
	
	private void drawTickLabels(final Graphics2D g2, final double cursor, final Rectangle2D axisDataArea, final RectangleEdge edge) {

		// Custom labels follow the same visibility switch as the standard tick labels.
		if (!isTickLabelsVisible()) return;

		for (final TickPaints<NumberTick> tickLabels : tickLabelEntries.values()) {

			final NumberTick label = tickLabels.getTick();

			final float[] anchor = calculateAnchorPoint(label, cursor, axisDataArea, edge);

			// The bounding box is computed with the same anchor and angle as the text, so the
			// filled background sits exactly under it.
			final Shape box = TextUtilities.calculateRotatedStringBounds(
					label.getText(), g2, 
					anchor[0], anchor[1], 
					label.getTextAnchor(), label.getAngle(), label.getTextAnchor()
					);

			// The outline paint fills the box behind the text and the fill paint colours the text,
			// so the getter names are swapped relative to their use.
			g2.setPaint(tickLabels.getOutlinePaint());
			g2.fill(box);

			g2.setPaint(tickLabels.getFillPaint());

			TextUtilities.drawRotatedString(
					label.getText(),
					g2,
					anchor[0], anchor[1], 
					label.getTextAnchor(),
					label.getAngle(), 
					label.getRotationAnchor()
					);
		}		
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Delegates to NumberAxis, so the custom labels play no part in equality.
		return super.equals(obj);
	}
	
	 /**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
