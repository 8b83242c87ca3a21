/*
 * Pairs a menu item with the text it had when registered and a selection flag that starts false;
 * MenuButton matches on this stored text, so renaming the item later leaves lookups unchanged.
 */
package com.solvirix.riskNav.view;

import javax.swing.JMenuItem;

class MenuEntry {

    private final JMenuItem item;
    private final String text;
    private boolean selected;

    public MenuEntry(JMenuItem item, String text) {
        this.selected = false;
        this.item = item;
        this.text = text;
    }

    static String getText(MenuEntry entry) {
        return entry.text;
    }

    static boolean setSelected(MenuEntry entry, boolean value) {
        entry.selected = value;
        return value;
    }

    static JMenuItem getItem(MenuEntry entry) {
        return entry.item;
    }

    static boolean isSelected(MenuEntry entry) {
        return entry.selected;
    }
}
