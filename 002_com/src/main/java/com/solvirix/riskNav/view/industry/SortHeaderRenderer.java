/*
 * Renders the industry table's header cells and supports header click handling. install attaches a
 * ColumnClickListener and makes this object the header's default renderer. Each header cell then
 * takes its colors and font from that header and shows its value as text, plus the sort icon on
 * the model's sort column and the model's tooltip. Column 1 gets no text, border or icon. The
 * static getters give the header and model to the listener.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.riskNav.model.IndustryTableModel;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class SortHeaderRenderer extends DefaultTableCellRenderer {

    private final IndustryTableModel model;

    private final MouseListener headerMouseListener = new ColumnClickListener(this);
    /**
     * Set by install, which must run before any header cell is rendered, since rendering reads
     * colors and font from it.
     */
    private JTableHeader header = null;

    public SortHeaderRenderer(IndustryTableModel model) {
        this.model = model;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Installs a header listener on that header, together with an instance of this class as the default renderer.
     */
    public void install(JTableHeader header) {
        this.header = header;
        header.addMouseListener(headerMouseListener);
        header.setDefaultRenderer(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelcted, boolean hasFocus, int row, int column) {
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setFont(header.getFont());
        // Text is cleared first because this one component paints every header cell, so column 1
        // would otherwise keep the previous column's text.
        setText(null);

        Icon icon = null;
        if (column != 1) {
            setText(value == null ? "" : value.toString());
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            if (column == model.getSortColumn()) {
                icon = IconLoader.sortIcon(model.getSortOrder().asSortOrder());
            }
        }
        setIcon(icon);
        setToolTipText(model.getHeaderTooltip(column));

        return this;
    }


    static JTableHeader getHeaderOf(SortHeaderRenderer renderer) {
        return renderer.header;
    }

    static IndustryTableModel getModelOf(SortHeaderRenderer renderer) {
        return renderer.model;
    }
}
