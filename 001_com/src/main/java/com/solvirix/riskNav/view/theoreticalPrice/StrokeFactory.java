package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.BasicStroke;

/** Builds the plots' strokes from a base stroke. */
public final class StrokeFactory {

    private StrokeFactory() {}

    /** @return the base stroke (width, cap, join, miter limit) drawn with the given dash pattern */
    public static BasicStroke withDash(float[] dash, BasicStroke base) {
        // Dash phase 0 starts each pattern at its first segment; only the dash array differs from
        // the base stroke.
        return new BasicStroke(base.getLineWidth(), base.getEndCap(), base.getLineJoin(), base.getMiterLimit(), dash, 0f);
    }
}
