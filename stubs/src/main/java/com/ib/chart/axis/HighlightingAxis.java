// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a number axis whose range is kept within limits a supplier gives. Not the host's code.
package com.ib.chart.axis;

import java.util.function.Supplier;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.Range;

public class HighlightingAxis extends NumberAxis {
    private static final long serialVersionUID = 1L;
    private transient Supplier<Range> limitSupplier;

    public HighlightingAxis() {
        super();
    }

    public void setLimitSupplier(Supplier<Range> limitSupplier) {
        this.limitSupplier = limitSupplier;
    }

    /** The range the axis may show; null when unlimited. */
    public Range getLimit() {
        return limitSupplier == null ? null : limitSupplier.get();
    }

    /** Scrolled ranges are kept within the limit (the length stays when the limit is long enough). */
    public Range clamp(Range r) {
        Range limit = getLimit();
        if (limit == null || r.getLength() >= limit.getLength()) return r;
        if (r.getLowerBound() < limit.getLowerBound()) return new Range(limit.getLowerBound(), limit.getLowerBound() + r.getLength());
        if (r.getUpperBound() > limit.getUpperBound()) return new Range(limit.getUpperBound() - r.getLength(), limit.getUpperBound());
        return r;
    }
}
