/*
 * Keeps a ComboMenuButton's popup in step with its combo box model: every add, remove or change
 * event discards all menu items, rebuilds them from the model, and copies the selected element's
 * text onto the button. It reaches the owner's private state through ComboMenuButton's static
 * accessors, and every item it creates shares the owner's single ComboItemListener.
 */
package com.solvirix.riskNav.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Listens to combo box model changes and refreshes the menu items and 
 * label of the owning {@link ComboMenuButton}. */
class ComboModelListener implements ListDataListener {
    final ComboMenuButton owner;

    ComboModelListener(ComboMenuButton owner) {
        this.owner = owner;
    }

    public void intervalAdded(ListDataEvent e) {
        refreshMenu();
    }

    public void intervalRemoved(ListDataEvent e) {
        refreshMenu();
    }

    public void contentsChanged(ListDataEvent e) {
        refreshMenu();
    }

    private void refreshMenu() {
        clearMenuItems();
        addMenuItems();
        syncSelectedText();
    }

    private void clearMenuItems() {
        for (JMenuItem item : ComboMenuButton.getMenuItems(owner)) {
            ComboMenuButton.getPopup(owner).remove(item);
            // Items leave the popup and lose the listener before the list is cleared, because this
            // list is the only record of what was added.
            item.removeActionListener(ComboMenuButton.getItemListener(owner));
        }
        ComboMenuButton.getMenuItems(owner).clear();
    }

    private void addMenuItems() {
        ComboMenuButton.getMenuItems(owner).addAll(buildMenuItems());
        for (JMenuItem item : ComboMenuButton.getMenuItems(owner)) {
            item.addActionListener(ComboMenuButton.getItemListener(owner));
            ComboMenuButton.getPopup(owner).add(item);
        }
        ComboMenuButton.updateMenuFontsFor(owner);
    }

    private List<JMenuItem> buildMenuItems() {
        int size = ComboMenuButton.getModelFor(owner).getSize();
        List<JMenuItem> items = new ArrayList<JMenuItem>(size);
        for (int i = 0; i < size; i++) {
            // Item text is the element's toString, the same text ComboItemListener matches on; a
            // null element throws here.
            JMenuItem menuItem = new JMenuItem(ComboMenuButton.getModelFor(owner).getElementAt(i).toString());
            items.add(menuItem);
        }
        return items;
    }

    private void syncSelectedText() {
        Object selected = ComboMenuButton.getModelFor(owner).getSelectedItem();
        // With no selection the button keeps its previous text.
        if (selected != null) {
            ComboMenuButton.getButtonFor(owner).setText(selected.toString());
        }
    }
}
