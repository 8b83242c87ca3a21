package com.solvirix.riskNav.view.theoreticalPrice;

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

/** Adds tick labels and cursor markers to the X axis
 *
 */
public class LabeledNumberAxis extends NumberAxis {

    /** Axis tick info is updated in drawTickMarksAndLabels() */
    private final AtomicReference<List<NumberTick>> ticks = new AtomicReference<>(Collections.emptyList());
    /** Added ticks by key
     */
    private final Map<Object, TickStyle<NumberTick>> tickEntries = new HashMap<>();


    /**
     * @return ticks on the numerical axis
     */
    public List<NumberTick> getTicks() {
        // The list is replaced whole on each draw, so callers see the ticks of the last completed
        // paint; before the first paint it is empty.
        return Collections.unmodifiableList(ticks.get());
    }

    @Override
    protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea,
            Rectangle2D dataArea, RectangleEdge edge) {

        // The standard ticks and labels are drawn first so the added labels paint on top of them.
        AxisState state = super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
        drawTickLabels(g2, cursor, dataArea, edge);

        // Published only after drawing, so a reader never sees ticks of a pass that has not
        // finished.
        ticks.set(state.getTicks());
        return state;
    }



    /**
     * Adds an axis tick text under the given key.
     * @param key
     * @param value
     * @param text
     * @param fill
     * @param outline
     */
    public void addTick(Object key, double value, String text, Paint fill, Paint outline) {
        // Labels hang below the value, centred on it, with no rotation.
        NumberTick tick = new NumberTick(value, text, TextAnchor.TOP_CENTER, TextAnchor.CENTER, 0);
        // A second call with the same key replaces the earlier tick.
        tickEntries.put(key, new TickStyle<>(tick, fill, outline));
    }

    /**
     * @param keys only the corresponding cursor markers are removed
     */
    public void removeTicks(Object... keys) {
        // Unknown keys are ignored. Removal alone does not repaint; call fireChange() afterwards.
        for (Object key : keys) {
            tickEntries.remove(key);
        }
    }

    /**
     * Notifies listeners that the axis changed.
     */
    public void fireChange() {
        // Needed after addTick or removeTicks, because those change only local state and listeners
        // are not told.
        notifyListeners(new AxisChangeEvent(this));
    }

    /**
     * Draws the labels of the added ticks on a filled background
     */
    private void drawTickLabels(Graphics2D g2, double cursor, Rectangle2D dataArea, RectangleEdge edge) {
        // Added ticks follow the same visibility switch as the standard labels.
        if (!isTickLabelsVisible()) {
            return;
        }

        for (TickStyle<NumberTick> entry : tickEntries.values()) {
           NumberTick tick = entry.getTick();
           float[] anchor = calculateAnchorPoint(tick, cursor, dataArea, edge);
           // The text bounds are filled with the outline paint first, giving the label its
           // background, and the text is then drawn over them in the fill paint.
           Shape hotspot = TextUtilities.calculateRotatedStringBounds(tick.getText(), g2, anchor[0], anchor[1],
                    tick.getTextAnchor(), tick.getAngle(), tick.getTextAnchor());
            g2.setPaint(entry.getOutlinePaint());
            g2.fill(hotspot);

            g2.setPaint(entry.getFillPaint());
            TextUtilities.drawRotatedString(tick.getText(), g2, anchor[0], anchor[1], tick.getTextAnchor(), tick.getAngle(),
                    tick.getRotationAnchor());
        }
    }

    /**
     * The added ticks take no part in equality; two axes differing only in them compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
