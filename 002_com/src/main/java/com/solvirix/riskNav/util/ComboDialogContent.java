/*
 * Wraps a CalendarPanel's component in a BorderLayout dialog body. On each font update, it resizes
 * the combo box found inside that component to fit the new font and the combo's current items.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.fonts.FontTools;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;

public class ComboDialogContent extends BasicDialogContent<ComboDialogContent> {
    private final CalendarPanel selector;

    ComboDialogContent(CalendarPanel selector) {
        super(MenuItemFactory.DIALOG_FONT, new BorderLayout());
        this.selector = selector;
        // Added without a constraint, so BorderLayout places the selector in the center.
        this.add(selector.getComponent());
    }

    public CalendarPanel getSelector() {
        return this.selector;
    }

    @Override
    public void updateFonts() {
        this.updateFontsDeeply();
        JComboBox combo = JoltGuiTools.findCombo(this.selector.getComponent());
        if (combo != null) {
            Dimension size = FontTools.calculateComboOrListSize(this.getFontType(), 30, combo.getModel());
            Insets insets = combo.getInsets();
            size.width += insets.left + insets.right;
            // Extra height is 2 plus twice the font size divided by ten in integer math. A
            // 14-point font adds 2 + 2*1 = 4 pixels beyond the insets; a 25-point font adds 2 +
            // 2*2 = 6.
            size.height += insets.top + insets.bottom + 2 + 2 * (this.getFont().getSize() / 10);
            combo.setPreferredSize(size);
        }
    }
}
