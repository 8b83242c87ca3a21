/*
 * Draws the industry table's header cells with sort icons and changes the model's sort when a
 * header is clicked. install must run first, because both rendering and click handling use the
 * header it stores. Rendering copies the header's colours and font. Every column except 1 shows
 * its label and an icon taken from the model's sort column and order, while column 1 is left
 * blank. A first-button click sets the clicked column as the sort column (column 1 becomes 0),
 * advances the sort order, reloads the model and repaints the header.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.riskNav.model.IndustryTableModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/** Sort header renderer for table */
public class SortHeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer, MouseListener {

    private final IndustryTableModel model;
    /**
     * Stays null until install is called; getTableCellRendererComponent and mouseClicked both
     * dereference it.
     */
    private JTableHeader header = null;

    public SortHeaderRenderer(IndustryTableModel model) {
        this.model = model;

        // centered
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** Install onto header */
    public void install( JTableHeader header) {
        this.header = header;

        // add header listener and header default renderer
        this.header.addMouseListener(this);
        // Becomes the renderer for every column that has no header renderer of its own.
        this.header.setDefaultRenderer(this);
    }

    /** Get component */
    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int uiRow,
        int column) {
        setForeground(this.header.getForeground());
        setBackground(this.header.getBackground());
        setFont(this.header.getFont());

        // Column 1 shows no text or icon and keeps whatever border it had; clicks on it sort by
        // column 0.
        if ( column != 1) {
            setText((value == null) ? "" : value.toString());
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            // Only the current sort column shows the icon for the current order. Other columns
            // show the natural icon, and an order value that none of the cases cover clears the
            // icon.
            if (column == model.getSortColumn()) {
                switch (model.getSortOrder()) {
                    case NATURAL:
                        setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-natural.gif"));
                        break;

                    case ASCENDING:
                        setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-current-up.gif"));
                        break;

                    case DESCENDING:
                        setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-current-down.gif"));
                        break;

                    default:
                        setIcon(null);
                        break;
                }
            } else {
                setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-natural.gif"));
            }
        } else {
            setIcon( null );
            setText( null);
        }

        // The tooltip is set for every column, including column 1.
        setToolTipText( model.getColumnTooltip(column));

        return this;
    }

    /** Mouse clicked event */
    @Override
    public void mouseClicked(MouseEvent e) {

        // only the first button sorts
        if (e.getButton() != 1) {
            // Button 1 is MouseEvent.BUTTON1; other buttons leave the sort unchanged.
            return;
        }

        // get index of clicked column
        int columnIndex = header.columnAtPoint(e.getPoint());

        // if symbol col, switch
        columnIndex = columnIndex == 1 ? 0 : columnIndex;

        // set properties on model and request new data
        model.setSortColumn( columnIndex);
        // The order advances with getNext on every click, even when a different column is clicked.
        // The column is set first, so the reload sees both new values.
        model.setSortOrder( model.getSortOrder().getNext());
        // The header is revalidated and repainted after the reload so that the icons reflect the
        // new column and order.
        model.reload();
        header.revalidate();
        header.repaint();
    }

    /* Mouse other events */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    /* Mouse other events */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /* Mouse other events */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /* Mouse other events */
    @Override
    public void mouseExited(MouseEvent e) {
    }
}
