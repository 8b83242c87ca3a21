// Stand-in for the host's toolkit (com.ib.jolt): describes an item of the host's custom-selection panel. Not the host's code.
package com.ib.jolt.gui.components.cspanel;

import java.awt.Color;
import java.awt.Shape;

public interface CustomItemDescriptor {
    String getUniqueId();

    String getText();

    String getToolTip();

    String getGroup();

    Shape getShape();

    Color getSelectedColor();
}
