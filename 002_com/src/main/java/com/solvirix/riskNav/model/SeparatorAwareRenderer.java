/*
 * Renders the expiry list cells through the wrapped default renderer and tags the cell at the
 * owner model's separator index with a client property, so the look and feel can draw it as a
 * separator.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.gui.GenericListCellRenderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

/** Marks the separator row of the list via a client property */
class SeparatorAwareRenderer extends GenericListCellRenderer<String, DefaultListCellRenderer> {
    final ExpirySelector owner;

    SeparatorAwareRenderer(ExpirySelector owner, DefaultListCellRenderer renderer) {
        super( renderer);
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
        JComponent cell = (JComponent) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
        // A negative index is the combo's own display cell rather than a list row, so it is never
        // marked, even if the model reports -1.
        boolean isRow = index >= 0 && index == ExpirySelector.expiryModel( owner).getSeparatorIndex();
        // Putting null removes the property, so a reused cell component does not keep the mark on
        // later rows.
        cell.putClientProperty( "FontAwareComboBox.IsSimpleSeparator", isRow ? Boolean.TRUE : null);
        ExpirySelector.expiryCombo( owner).revalidate();
        return cell;
    }
}
