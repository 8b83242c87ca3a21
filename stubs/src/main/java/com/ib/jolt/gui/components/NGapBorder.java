// Stand-in for the host's toolkit (com.ib.jolt): an empty border whose sides are counted in widths of the letter N of a font. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Font;

import javax.swing.border.EmptyBorder;

public class NGapBorder extends EmptyBorder {
    private static final long serialVersionUID = 1L;

    private final DInsets gaps;

    public NGapBorder(Font font, double top, double left, double bottom, double right) {
        super(new DInsets(top, left, bottom, right).toInsets(font));
        this.gaps = new DInsets(top, left, bottom, right);
    }

    /** Recomputes the sides for a new font. */
    public void updateBorderGaps(Font font) {
        java.awt.Insets i = gaps.toInsets(font);
        top = i.top;
        left = i.left;
        bottom = i.bottom;
        right = i.right;
    }
}
