// Stand-in for the host's toolkit (com.ib.jolt): a popup menu of items under a button, coloured by a colour bag, with row limits. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.BoxLayout;

import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.util.UIColorBag;

public class NGapPopupMenu<T extends JComponent> {
    private final JComponent invoker;
    private final JPopupMenu popup = new JPopupMenu();
    private final JPanel itemsPanel = new JPanel();
    private final UIColorBag colors;
    private int minRows = PopupHelper.DEFAULT_MINIMUM_COMBO_ROW_COUNT;
    private int maxRows = PopupHelper.DEFAULT_MAXIMUM_COMBO_ROW_COUNT;
    private FontTypeIf fontType;

    public NGapPopupMenu(JComponent invoker, UIColorBag colors) {
        this.invoker = invoker;
        this.colors = colors;
        itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        popup.add(new JScrollPane(itemsPanel));
        if (colors != null) {
            popup.setBackground(colors.getBackground());
            itemsPanel.setBackground(colors.getMenuItemBg());
        }
    }

    public void setListItems(List<? extends T> items) {
        itemsPanel.removeAll();
        for (T item : items) {
            if (fontType != null) item.setFont(fontType.getFont());
            if (colors != null) {
                item.setBackground(colors.getMenuItemBg());
                item.setForeground(colors.getMenuItemFg());
            }
            itemsPanel.add(item);
        }
    }

    public void setFontType(FontTypeIf fontType) {
        this.fontType = fontType;
        for (Component c : itemsPanel.getComponents()) c.setFont(fontType.getFont());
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

    /** Shows the items below the invoker, at most the maximum rows high. */
    public void showPopup() {
        int n = itemsPanel.getComponentCount();
        int rowHeight = n == 0 ? 0 : itemsPanel.getComponent(0).getPreferredSize().height;
        int rows = Math.max(Math.min(minRows, n), Math.min(maxRows, n));
        java.awt.Dimension d = itemsPanel.getPreferredSize();
        if (rowHeight > 0) d = new java.awt.Dimension(Math.max(d.width, invoker.getWidth()), rows * rowHeight + 4);
        popup.setPopupSize(d);
        popup.show(invoker, 0, invoker.getHeight());
    }

    public void hidePopup() {
        popup.setVisible(false);
    }
}
