package com.solvirix.riskNav.view.account;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Label column left and value columns right; the first row is bold.
 */
class BoldHeaderRenderer extends DefaultTableCellRenderer {
    final CashTablePanel panel;

    BoldHeaderRenderer(CashTablePanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
        setFont(row == 0 ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
        return this;
    }
}
