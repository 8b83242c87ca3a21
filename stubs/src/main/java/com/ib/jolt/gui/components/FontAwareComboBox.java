// Stand-in for the host's toolkit (com.ib.jolt): a combo box that shows its items in one of the host's font types. Not the host's code.
package com.ib.jolt.gui.components;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class FontAwareComboBox<T> extends JComboBox<T> implements ConfigurableFontsIf {
    private FontTypeIf fontType;
    private int minimumWidth;

    public FontAwareComboBox(ComboBoxModel<T> model) {
        super(model);
    }

    public FontAwareComboBox(ComboBoxModel<T> model, FontTypeIf fontType) {
        super(model);
        this.fontType = fontType;
        updateFonts();
    }

    public FontTypeIf getFontType() {
        return fontType;
    }

    public void setFontType(FontTypeIf fontType) {
        this.fontType = fontType;
        updateFonts();
    }

    /** Drops a set preferred size (keeping the current width or height when asked) and answers the new one. */
    public java.awt.Dimension resetPreferredSize(boolean keepWidth, boolean keepHeight) {
        java.awt.Dimension old = getPreferredSize();
        setPreferredSize(null);
        java.awt.Dimension d = getPreferredSize();
        d = new java.awt.Dimension(keepWidth ? old.width : d.width, keepHeight ? old.height : d.height);
        setPreferredSize(d);
        return d;
    }

    /** The box is never narrower than <code>width</code> pixels. */
    public void setMinimumWidth(int width) {
        minimumWidth = width;
        revalidate();
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension d = super.getPreferredSize();
        return d.width >= minimumWidth ? d : new java.awt.Dimension(minimumWidth, d.height);
    }

    @Override
    public java.awt.Dimension getMinimumSize() {
        java.awt.Dimension d = super.getMinimumSize();
        return d.width >= minimumWidth ? d : new java.awt.Dimension(minimumWidth, d.height);
    }

    /** The height of the text plus a gap of half an N width above and below. */
    public int getNGapHeight() {
        java.awt.FontMetrics fm = getFontMetrics(getFont());
        return fm.getHeight() + fm.charWidth('N');
    }

    @Override
    public void updateFonts() {
        if (fontType != null) setFont(fontType.getFont());
        revalidate();
    }
}
