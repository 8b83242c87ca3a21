/*
 * Lets a DimensionAdjuster reshape the sizes JPanel would report. With no sizer set, each getter
 * returns JPanel's value unchanged; otherwise the minimum, preferred and maximum sizes each pass
 * through a different method of the sizer.
 */
package com.solvirix.riskNav.view;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel whose minimum, preferred and maximum sizes may be adjusted by a
 * {@link DimensionAdjuster}.
 */
public class SizePolicyPanel extends JPanel {

    private DimensionAdjuster sizer;

    public SizePolicyPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public SizePolicyPanel(LayoutManager layout) {
        super(layout);
    }

    public SizePolicyPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public SizePolicyPanel() {
        super();
    }

    /**
     * Null turns adjustment off; the sizer is only used on the next size query, and this setter
     * does not revalidate by itself.
     */
    public void setSizer(DimensionAdjuster sizer) {
        this.sizer = sizer;
    }

    /**
     * Values set through these setters are still stored by JPanel and then become the input that
     * the sizer adjusts, not the final result.
     */
    @Override
    @Deprecated
    public void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(minimumSize);
    }

    @Override
    @Deprecated
    public void setPreferredSize(Dimension preferredSize) {
        super.setPreferredSize(preferredSize);
    }

    @Override
    @Deprecated
    public void setMaximumSize(Dimension maximumSize) {
        super.setMaximumSize(maximumSize);
    }

    @Override
    public Dimension getMinimumSize() {
        if (sizer == null) {
            return super.getMinimumSize();
        }
        return sizer.adjustWidth(super.getMinimumSize());
    }

    @Override
    public Dimension getPreferredSize() {
        if (sizer == null) {
            return super.getPreferredSize();
        }
        return sizer.adjustSize(super.getPreferredSize());
    }

    @Override
    public Dimension getMaximumSize() {
        if (sizer == null) {
            return super.getMaximumSize();
        }
        // The sizer also receives the current preferred size, which has itself already gone
        // through adjustSize when a sizer is set.
        return sizer.copyHeight(super.getMaximumSize(), getPreferredSize());
    }
}
