// Stand-in for the host's toolkit (com.ib.jolt): colour helpers. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Color;

import javax.swing.plaf.UIResource;

public final class JoltColorTools {

    private JoltColorTools() {
    }

    /** "[name=]r,g,b[,a]  #(RGB:r,g,b)" with "UIRes" appended for look-and-feel colours; alpha only when supported. */
    public static String toColorEntryString(String name, Color c, boolean withAlpha) {
        String rgb = c.getRed() + "," + c.getGreen() + "," + c.getBlue() + (withAlpha && c.getAlpha() != 255 ? "," + c.getAlpha() : "");
        return (name == null ? "" : name + "=") + rgb + "  #(RGB:" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")"
                + (c instanceof UIResource ? "UIRes" : "");
    }
}
