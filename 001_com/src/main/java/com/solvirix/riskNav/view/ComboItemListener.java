/*
 * Handles a chosen popup item of a ComboMenuButton: it finds the model element whose toString
 * equals the item's text, makes it the model's selection, then passes the same event to the
 * owner's action listeners.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** Handles item selection events on the combo menu button. */
class ComboItemListener implements ActionListener {
    final ComboMenuButton owner;

    ComboItemListener(ComboMenuButton owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        JMenuItem selectedItem = (JMenuItem) e.getSource();
        String itemText = selectedItem.getText();
        // Selecting before firing lets listeners read the new value through getSelectedValue.
        selectItemByText(itemText);
        owner.fireAction(e);
    }

    private void selectItemByText(String text) {
        int size = ComboMenuButton.getModelFor(owner).getSize();
        for (int i = 0; i < size; i++) {
            Object element = ComboMenuButton.getModelFor(owner).getElementAt(i);
            // The first match wins; with no match the selection is unchanged but listeners still
            // fire.
            if (element.toString().equals(text)) {
                ComboMenuButton.getModelFor(owner).setSelectedItem(element);
                return;
            }
        }
    }
}
