/*
 * Caps the panel's height at its preferred height while leaving the maximum width to JPanel's
 * usual rules, so layouts that stretch a component up to its maximum size cannot make it taller.
 */
package com.solvirix.riskNav.view;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel which is not flexible in y-direction. It never grows taller than its preferred height.
 */
public class HeightLimitedPanel extends JPanel {

    public HeightLimitedPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public HeightLimitedPanel(LayoutManager layout) {
        super(layout);
    }

    public HeightLimitedPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public HeightLimitedPanel() {
        super();
    }

    /**
     * A height set here is still stored, but getMaximumSize always replaces it with the preferred
     * height, so only the width has an effect.
     */
    @Override
    @Deprecated
    public void setMaximumSize(Dimension maximumSize) {
        super.setMaximumSize(maximumSize);
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension result = super.getMaximumSize();
        // Example: a preferred size of 200x40 with a maximum of 32767x32767 reports 32767x40.
        result.height = getPreferredSize().height;
        return result;
    }

}
