// Stand-in for the host's toolkit (com.ib.jolt): insets given in widths of the letter N, turned into pixels for a font. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Font;
import java.awt.Insets;

import com.ib.jolt.gui.fonts.FontTools;

public class DInsets {
    public final double top, left, bottom, right;

    public DInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public static DInsets ofEmpty() {
        return new DInsets(0, 0, 0, 0);
    }

    public Insets toInsets(Font font) {
        int n = FontTools.getNWidth(font);
        return new Insets((int) Math.round(top * n), (int) Math.round(left * n), (int) Math.round(bottom * n), (int) Math.round(right * n));
    }
}
