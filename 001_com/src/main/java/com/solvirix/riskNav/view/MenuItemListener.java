/*
 * When its item fires, asks the owning MenuButton to select by the entry's stored original text,
 * which still matches after setItemTexts renames the item.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Invokes {@link MenuButton#selectItemFor} when a menu item is chosen. */
class MenuItemListener implements ActionListener {
    final MenuButton owner;
    final MenuEntry entry;

    MenuItemListener(MenuButton owner, MenuEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    public void actionPerformed(ActionEvent e) {
        MenuButton.selectItemFor(owner, MenuEntry.getText(entry));
    }
}
