/*
 * Shows an account's opaque positions as a single read-only row of contract count and value, in a
 * scroll pane with a titled border. setSummary formats both numbers into the text fields that the
 * inner model returns, fires a data change and recomputes the preferred size. refreshFonts applies
 * fonts and also resizes. Until setSummary is called, the defaults "0" and "0.00" are shown.
 */
package com.solvirix.riskNav.view.account;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.analysis.ThreeWayAlignRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Displays a table summarizing opaque balances.
 */

public class OpaquePositionsPanel extends JScrollPane {
    /**
     * Five spaces pad both sides of the contracts header, and ten spaces precede the value header.
     */
    private static final String
      shortPadding = "     ",
      longPadding = shortPadding + shortPadding,
      opaqueTitle = Messages.get("OpaquePositions"),
      contractsHeader = shortPadding + Messages.get("Contracts") + shortPadding,
      valueHeader = longPadding + Messages.get("Value"),
      totalText = Messages.get("Total"),
      amountPattern = "###,###,##0.00" ;

    private final NumberFormat 
      amountFormat = Messages.formats().getNumberFormat(amountPattern) ;
    private final JTable 
      table ;
    private SummaryTableModel
      tableModel ;
    private String
      amountText = "0.00",
      countText = "0" ;
    private final Long
      accountId ;
    private final TitledBorder
      titledBorder = BorderFactory.createTitledBorder(opaqueTitle) ;
    private final JTableHeader
      tableHeader ;

    /**
     * Constructs an instance for the given account.
     *
     * @param   accountId - account ID
     */
    public OpaquePositionsPanel(Long accountId) {
        this.accountId = accountId ;
        // The model must exist before the table is constructed around it.
        tableModel = new SummaryTableModel() ;
        table = new JTable(tableModel) ;
        setViewportView(table) ;
        table.setRowSelectionAllowed(false) ;
        table.setCellSelectionEnabled(false) ;
        // Registered for Object because the model reports String columns, which JTable resolves up
        // the superclass chain; cells are drawn black on the light peach color.
        DefaultTableCellRenderer
          renderer = new ThreeWayAlignRenderer(this) ;
        renderer.setBackground(RiskNavConstants.peachLightColor) ;
        renderer.setForeground(Color.BLACK) ;
        table.setDefaultRenderer(Object.class, renderer) ;
        tableHeader = Messages.styledHeader(table, false) ;
        table.setTableHeader(tableHeader) ;
        setBorder(titledBorder) ;
        // Also sets the initial preferred size.
        refreshFonts() ;
    }

    /**
     * Refreshes fonts after a change. 
     */
    public void refreshFonts() {
        FontApplier.apply(FontType.BASE, new Component[]{tableHeader}) ;
        FontApplier.apply(FontType.BASE_MINUS_1, new Component[]{table}) ;
        titledBorder.setTitleFont(FontType.BASE.getFont()) ;
        updateSize() ;
    }
    
    /**
     * Computes an appropriate width for the panel: the wider of the title
     * and the table, plus a margin.
     */
    private void updateSize() {
        int[] guard = VarSummaryPanel.getGuard() ;
        // The title's minimum width plus a 10-pixel margin, so the border title is not clipped.
        int width = titledBorder.getMinimumSize(this).width + 10,
          tempWidth ;
        Dimension
          size = Messages.tableSize(table) ;
        tempWidth = size.width + 10 ;
        // Example: a title of 120 gives 130 and a table of 200 gives 210. With a null guard the
        // larger value, 210, is used; otherwise the two are added, giving 340.
        width = (guard == null) ? ((width > tempWidth) ? width : size.width + 10) :
          width + tempWidth ;
        // Height is the table's own height plus one BASE_BOLD line and a 10-pixel margin.
        setPreferredSize(new Dimension(width, size.height + FontType.BASE_BOLD.getHeight() + 10)) ;
    }
    
    /**
     * Updates the displayed amount and number of opaque contracts in the accounts.
     *
     * @param   count - number of contracts 
     * @param   amount - current net market value
     */
    public void setSummary(int count, Double amount) {
        amountText = amountFormat.format(amount) ;
        // Uses the integer format from the same formats source, so the count shows no decimals.
        countText = Messages.formats().getIntegerInstanceOfNumberFormat().format(count) ;
        // The data change is fired before resizing so that the size reflects the new texts.
        tableModel.refresh() ;
        updateSize() ;
    }

    /** Read-only model showing the contract count and value. */
    private class SummaryTableModel extends AbstractTableModel {

        public SummaryTableModel() {

        }
        public int getColumnCount() {
            return 2 ;
        }
        public int getRowCount() {
            return 1 ;
        }
        public Object getValueAt(int row, int col) {
            // Only row 0 carries data: column 0 is the count and column 1 is the value.
            if (row == 0)
                return (col == 0) ? countText :
                  amountText ;
            else
                return null ;
        }
        public String getColumnName(int col) {
            return (col == 0) ? contractsHeader : valueHeader ;
        }
        public Class<?> getColumnClass(int col) {
            return String.class ;
        }
        public boolean isCellEditable(int row, int col) {
            // No cell is ever editable.
            return false ;
        }
        public void refresh() {
            fireTableDataChanged() ;
        }
    }
}
