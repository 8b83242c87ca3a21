// Stand-in for the host's toolkit (com.ib.jolt): table sizing helpers. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class TableHelper {

    /** How column widths are chosen. */
    public enum PackPolicy {
        /** The widest of the header and all cells. */
        MAXWIDTH,
        /** The header's width. */
        HEADER
    }

    private TableHelper() {
    }

    /** Sets each column's preferred width by the policy, plus the margin; fixed columns also get that as their maximum. */
    public static void pack(JTable table, PackPolicy policy, int margin, int minWidth, boolean fixed) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                    : table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
            int w = minWidth;
            if (hr != null) w = Math.max(w, hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col).getPreferredSize().width);
            if (policy == PackPolicy.MAXWIDTH) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                    w = Math.max(w, c.getPreferredSize().width);
                }
            }
            column.setPreferredWidth(w + 2 * margin);
            if (fixed) column.setMaxWidth(w + 2 * margin);
        }
    }

    /** Makes the scroll pane show the given size of its table, header included (the whole table when none is given), inside its border. */
    public static void adjustScrollPaneSizeToTable(JScrollPane pane, Dimension size) {
        Component view = pane.getViewport().getView();
        if (!(view instanceof JTable)) return;
        JTable table = (JTable) view;
        Dimension d = table.getPreferredSize();
        int header = table.getTableHeader() == null ? 0 : table.getTableHeader().getPreferredSize().height;
        if (size != null) d = new Dimension(size.width, size.height - header);
        java.awt.Insets in = pane.getInsets();
        Dimension want = new Dimension(d.width + in.left + in.right, d.height + header + in.top + in.bottom);
        pane.setPreferredSize(want);
        pane.revalidate();
    }
}
