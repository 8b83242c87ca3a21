package com.solvirix.riskNav.view.account;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Label column left, column 1 centred, the value columns right.
 */
class AlignmentRenderer extends DefaultTableCellRenderer {
    final OpaquePositionsPanel panel;

    AlignmentRenderer(OpaquePositionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : column == 1 ? SwingConstants.CENTER : SwingConstants.RIGHT);
        return this;
    }
}
