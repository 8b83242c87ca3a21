/*
 * Renders underlying list cells through the wrapped default renderer. It draws a gray top border
 * on the row at the selection's separator index, so the entries from that row on are set apart
 * from those above.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.gui.JLabelListCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

class UnderlyingCellRenderer extends JLabelListCellRenderer<String, DefaultListCellRenderer> {

    final ExpirySelector panel;

    UnderlyingCellRenderer(ExpirySelector _panel, DefaultListCellRenderer _delegate) {
        super(_delegate);
        panel = _panel;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,
            boolean isSelected, boolean cellHasFocus) {

        JComponent comp = (JComponent) super.getListCellRendererComponent(list,
                value,
                index,
                isSelected,
                cellHasFocus);
        // The border is cleared on every other row because the default renderer reuses one
        // component for all rows.
        if (index == ExpirySelector.selectionOf(panel)
            .getSeparatorIndex())
            comp.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        else
            comp.setBorder(null);
        return comp;
    }
}
