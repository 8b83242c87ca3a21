package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.Paint;

import org.jfree.chart.axis.Tick;

/** An added axis tick with the paints of its label text (fill) and label background (outline). */
class TickStyle<T extends Tick> {
    /**
     * Set once in the constructor; the paints are stored as given, so a Paint passed in is shared
     * with the caller.
     */
    private final T tick;
    private final Paint fillPaint;
    private final Paint outlinePaint;

    TickStyle(T tick, Paint fillPaint, Paint outlinePaint) {
        this.tick = tick;
        this.fillPaint = fillPaint;
        this.outlinePaint = outlinePaint;
    }

    T getTick() {
        return tick;
    }

    Paint getFillPaint() {
        return fillPaint;
    }

    Paint getOutlinePaint() {
        return outlinePaint;
    }
}
