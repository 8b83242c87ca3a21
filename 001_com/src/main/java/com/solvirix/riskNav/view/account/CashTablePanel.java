/*
 * Shows an account's cash balances as a two-column, read-only table inside a scroll pane with a
 * titled border. Row 0 holds the total in the base currency, and each further row holds one
 * currency's balance summed over all inner maps. setBalances folds the nested map into
 * per-currency sums and sorts the currencies. It then fills the shared list and map that the inner
 * model reads on every call, fires a data change and recomputes the preferred size. refreshFonts
 * applies fonts and then resizes, because the size is computed from the header's preferred size
 * and the table's row height.
 */
package com.solvirix.riskNav.view.account;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.model.Currencies;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.analysis.FontAlignCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Displays a table summarizing cash balances.
 */

public class CashTablePanel extends JScrollPane {
    private static final String
      paddingSpaces = "      ",
      cashBalanceTitle = Messages.get("CashTable.CashBalance"),
      currencyHeader = paddingSpaces + Messages.get("Currency"), 
      valueHeader = paddingSpaces + Messages.get("Value") + paddingSpaces,
      totalInCurrencyText = Messages.get("CashTable.TotalInCurrency"),
      amountPattern = "###,###,##0.00" ;

    /**
     * Two fixed decimals with grouping: 1234567.5 is shown as 1,234,567.50 under default symbols.
     */
    private final NumberFormat 
      amountFormat = Messages.formats().getNumberFormat(amountPattern) ;
    private final JTable 
      table ;
    private ItemTableModel
      tableModel = new ItemTableModel() ;
    /**
     * Shown in row 0 until setBalances supplies a total.
     */
    private String
      balanceText = "0.00" ;
    /**
     * Holds already formatted text keyed by the same currencies as the list below, which fixes the
     * row order.
     */
    private Map<Currency, String>
      balanceByCurrency = new HashMap<Currency, String>() ;
    private List<Currency>
      currencies = new ArrayList<Currency>() ;
    private final Long
      accountId ;
    private String
      baseCurrencyLabel = Messages.get("CashTable.Base") ;
    private final TitledBorder
      titledBorder = BorderFactory.createTitledBorder(cashBalanceTitle) ;
    private final JTableHeader
      tableHeader ;

    /**
     * Constructs an instance for the given account.
     *
     * @param   accountId - account ID
     */
    public CashTablePanel(Long accountId) {
        // construct a read-only table with default cash data
        this.accountId = accountId ;
        // tableModel is already built by its field initializer, so the table can use it here.
        table = new JTable(tableModel) ;
        setViewportView(table) ;
        table.setRowSelectionAllowed(false) ;
        table.setCellSelectionEnabled(false) ;
        // Registered for Object because the model reports String columns, and JTable looks up
        // renderers along the superclass chain, so String cells reach this renderer.
        DefaultTableCellRenderer
          renderer = new FontAlignCellRenderer(this) ;
        renderer.setBackground(Color.white) ;
        tableHeader = Messages.styledHeader(table, false) ;
        table.setTableHeader(tableHeader) ;
        table.setDefaultRenderer(Object.class, renderer) ;
        setBorder(titledBorder) ;
        // Also sets the initial preferred size.
        refreshFonts() ;
    }

    /** Updates the display after a change in fonts. */
    public void refreshFonts() {
        FontApplier.apply(FontType.BASE, new Component[]{tableHeader}) ;
        FontApplier.apply(FontType.BASE_MINUS_1, new Component[]{table}) ;
        titledBorder.setTitleFont(FontType.BASE.getFont()) ;
        updateSize() ;
    }
    
    /**
     * Computes the correct panel size for the items in the table.
     */
    private void updateSize() {
        Dimension
          size = Messages.tableSize(table) ;
        // The shared static guard from VarSummaryPanel decides whether rows are capped: when it is
        // null, at most three rows count toward the height and the rest are reached by scrolling.
        int[] guard = VarSummaryPanel.getGuard() ;
        int
          height = tableHeader.getPreferredSize().height ;
        int
          rowCount = table.getRowCount() ;
        if ((guard == null) && (rowCount > 3))
            rowCount = 3 ;  // show at most three rows
        // Example: header 20, row height 16, margin 1, and five rows with no guard gives 20 + 3 ×
        // 17 = 71 pixels.
        height += rowCount * (table.getRowHeight() + table.getRowMargin()) ;
        // Adds a 10-pixel margin to both sides, and one BASE_BOLD line of height.
        setPreferredSize(new Dimension(
          size.width + 10,
          height + FontType.BASE_BOLD.getHeight() + 10)) ;
    }
    
    /**
     * Sets balance data for the account.  Balances in currencies other than
     * the model's base currency are summed per currency.
     *
     * @param   baseCurrency - (possibly <TT>null</TT>) base currency for
     *          data conversions
     * @param   cashMap - nested map of balances; the inner maps hold the
     *          amount for each currency
     * @param   totalBalance - total portfolio balance for the account
     */
    public void setBalances(Currency baseCurrency, Map<?, Map<Currency, Double>> cashMap, Double totalBalance) {
        // A null base currency falls back to the generic base label used in row 0.
        baseCurrencyLabel = ((baseCurrency == null) ? Messages.get("CashTable.Base") :
          baseCurrency.toString()) ;
        // totalBalance must not be null, since isNaN is called on it; NaN shows the ellipsis text
        // instead of a number.
        balanceText = totalBalance.isNaN() ? RiskNavConstants.ellipsisText :
          amountFormat.format(totalBalance) ;
        Map<Currency, Double>
          addTotalMap = new HashMap<Currency, Double>() ;
        Double
          tempDouble ;  
        // total the balances of each currency over all inner maps
        for (Map<Currency, Double> currencyMap : cashMap.values()) {
            for (Map.Entry<Currency, Double> entry : currencyMap.entrySet()) {
                Currency
                  currency = entry.getKey() ;
                // Entries keyed by Currencies.excludedCurrency never get a row.
                if (Currencies.excludedCurrency.equals(currency))
                    continue ;  // skip the base currency
                // The same currency holding 100.0 in one inner map and -40.5 in another totals
                // 59.5.
                tempDouble = addTotalMap.get(currency) ;
                if (tempDouble == null)
                    addTotalMap.put(currency, entry.getValue()) ;
                else
                    addTotalMap.put(currency, tempDouble + entry.getValue()) ;
            }
        }
        Currency[]
          currencyArray = addTotalMap.keySet().toArray(new Currency[0]) ;
        // Natural ordering of Currency fixes the row order, instead of the unordered HashMap key
        // order.
        Arrays.sort(currencyArray) ;
        // Both are rebuilt from scratch, so currencies missing from the new data lose their rows.
        currencies.clear() ;
        balanceByCurrency.clear() ;
        for (Currency currency : currencyArray) {
            currencies.add(currency) ;
            balanceByCurrency.put(currency, amountFormat.format(addTotalMap.get(currency))) ;
        }
        // The data change is fired before updateSize so that getRowCount already sees the new
        // list.
        tableModel.refresh() ;
        updateSize() ;
    }

    /** Read-only model listing the total followed by each currency's balance. */
    private class ItemTableModel extends AbstractTableModel {
        public ItemTableModel() {

        }
        public int getColumnCount() {
            return 2 ;
        }
        public int getRowCount() {
            // With no currencies, only the total row is shown.
            return 1 + currencies.size() ;
        }
        /**
         * Row 0 is the total, and row n maps to currencies.get(n - 1); for example, row 2 shows
         * the second sorted currency.
         */
        public Object getValueAt(int row, int col) {
            if (row < 0)
                return null ;
            else if (row == 0)
                return (col == 0) ? Messages.format(totalInCurrencyText, new String[]{baseCurrencyLabel}) :
                  balanceText ;
            else if ((row - 1) < currencies.size()) {
                return (col == 0) ? currencies.get(row - 1).toString() :
                  balanceByCurrency.get(currencies.get(row - 1)) ;
            }
            else
                return null ;
        }
        public String getColumnName(int col) {
            return (col == 0) ? currencyHeader : valueHeader ;
        }
        public Class<?> getColumnClass(int col) {
            return String.class ;
        }
        /**
         * No cell is ever editable.
         */
        public boolean isCellEditable(int row, int col) {
            return false ;
        }
        public void refresh() {
            fireTableDataChanged() ;
        }
    }
}
