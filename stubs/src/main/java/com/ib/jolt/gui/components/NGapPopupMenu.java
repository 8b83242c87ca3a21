// Stand-in for the host's toolkit (com.ib.jolt): a popup menu of items under a button, coloured by a colour bag, the row limits
// taken but every item shown (the items sit in the menu itself: hovering one keeps the menu open). Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.util.UIColorBag;

public class NGapPopupMenu<T extends JComponent> {
    private final JComponent invoker;
    private final JPopupMenu popup = new JPopupMenu();
    private final UIColorBag colors;
    private int minRows = PopupHelper.DEFAULT_MINIMUM_COMBO_ROW_COUNT;
    private int maxRows = PopupHelper.DEFAULT_MAXIMUM_COMBO_ROW_COUNT;
    private FontTypeIf fontType;

    public NGapPopupMenu(JComponent invoker, UIColorBag colors) {
        this.invoker = invoker;
        this.colors = colors;
        if (colors != null) {
            popup.setBackground(colors.getBackground());
        }
    }

    public void setListItems(List<? extends T> items) {
        popup.removeAll();
        for (T item : items) {
            if (fontType != null) item.setFont(fontType.getFont());
            if (colors != null) {
                item.setBackground(colors.getMenuItemBg());
                item.setForeground(colors.getMenuItemFg());
            }
            popup.add(item);
        }
    }

    public void setFontType(FontTypeIf fontType) {
        this.fontType = fontType;
        for (Component c : popup.getComponents()) c.setFont(fontType.getFont());
    }

    public void setMinPopupRowCount(int rows) {
        this.minRows = rows;
    }

    public void setMaxPopupRowCount(int rows) {
        this.maxRows = rows;
    }

    public JPopupMenu getPopupComponent() {
        return popup;
    }

    public boolean isVisible() {
        return popup.isVisible();
    }

    /** Shows the items below the invoker, at least as wide as it. */
    public void showPopup() {
        popup.setPopupSize(null);
        java.awt.Dimension d = popup.getPreferredSize();
        popup.setPopupSize(Math.max(d.width, invoker.getWidth()), d.height);
        popup.show(invoker, 0, invoker.getHeight());
    }

    public void hidePopup() {
        popup.setVisible(false);
    }
}
