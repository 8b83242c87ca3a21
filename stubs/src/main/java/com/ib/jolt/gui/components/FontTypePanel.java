// Stand-in for the host's toolkit (com.ib.jolt): a panel that shows its contents in one of the host's font types. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class FontTypePanel extends JPanel implements ConfigurableFontsIf {
    private FontTypeIf fontType;

    public FontTypePanel(FontTypeIf fontType) {
        this.fontType = fontType;
        applyOwnFont();
    }

    public FontTypePanel(FontTypeIf fontType, LayoutManager layout) {
        super(layout);
        this.fontType = fontType;
        applyOwnFont();
    }

    public FontTypeIf getFontType() {
        return fontType;
    }

    public void setFontType(FontTypeIf fontType) {
        this.fontType = fontType;
        updateFonts();
    }

    private void applyOwnFont() {
        if (fontType != null && fontType.getFont() != null) setFont(fontType.getFont());
    }

    /** Applies the font type to this panel. */
    @Override
    public void updateFonts() {
        applyOwnFont();
        revalidate();
    }

    /** Applies the font type to this panel and everything in it; parts that configure their own fonts do so. */
    public void updateFontsDeeply() {
        applyOwnFont();
        updateDeeply(this);
        revalidate();
    }

    /** Puts the panel and what it holds in its font type. */
    public void applyFontType() {
        updateFontsDeeply();
    }

    /** Sets the font on the component and all it holds; labels already bold take the bold font. */
    protected void updateFontsDeeply(Component c, Font plain, Font bold) {
        if (c == null) return;
        boolean isBold = c instanceof javax.swing.JLabel && c.getFont() != null && c.getFont().isBold();
        c.setFont(isBold ? bold : plain);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) updateFontsDeeply(child, plain, bold);
    }

    private void updateDeeply(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof ConfigurableFontsIf) {
                ((ConfigurableFontsIf) child).updateFonts();
            } else {
                if (fontType != null) child.setFont(fontType.getFont());
                if (child instanceof Container) updateDeeply((Container) child);
            }
        }
    }
}
