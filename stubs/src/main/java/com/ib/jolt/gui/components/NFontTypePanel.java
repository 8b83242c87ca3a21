// Stand-in for the host's toolkit (com.ib.jolt): a font-type panel whose gaps are counted in widths of the letter N. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.LayoutManager;

import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class NFontTypePanel extends FontTypePanel {

    public NFontTypePanel(FontTypeIf fontType) {
        super(fontType);
    }

    public NFontTypePanel(FontTypeIf fontType, LayoutManager layout) {
        super(fontType, layout);
    }

    /** A gap of the given number of N widths in the current font. */
    public int nGap(double ns) {
        return (int) Math.round(ns * FontTools.getNWidth(getFont()));
    }
}
