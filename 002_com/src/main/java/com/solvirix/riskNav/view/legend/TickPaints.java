/*
 * Serializable holder pairing a JFreeChart tick with the fill and outline paints used to draw it;
 * all three are final, set once in the constructor and returned as given by the getters.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.axis.Tick;

public class TickPaints<T extends Tick> implements Serializable {
    private final T tick;
    private final Paint fillPaint;
    private final Paint outlinePaint;

    public TickPaints(T tick, Paint fillPaint, Paint outlinePaint) {
        this.tick = tick;
        this.fillPaint = fillPaint;
        this.outlinePaint = outlinePaint;
    }

    public T getTick() {
        return this.tick;
    }

    public Paint getFillPaint() {
        return this.fillPaint;
    }

    public Paint getOutlinePaint() {
        return this.outlinePaint;
    }
}
