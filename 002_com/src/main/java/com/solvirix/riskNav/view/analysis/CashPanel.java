/*
 * Shows cash balances per currency, plus a headline label and a formatted total, for one
 * portfolio. setBalances sums the amounts of each currency across every inner map of the balances
 * argument and sorts the currencies. It stores the formatted sums in the currencies and
 * currencyValues fields, then asks the row model to refresh. The model is created with this panel
 * and reads all of that state back through the static accessors below. fitToTable sizes the scroll
 * pane from the packed table. While the shared guard array is set, it shows at most three rows.
 */
package com.solvirix.riskNav.view.analysis;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.TableHelper;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.model.Currencies;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RowStyledCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CashPanel
extends StatsPanel {
    private static final String padding = "      ";
    private static final String currencyHeader;
    private static final String valueHeader;
    private static final String totalLabel;
    private static final String amountPattern = "###,###,##0.00";
    private static final String baseLabel;
    /**
     * The pattern asks for digit grouping and exactly two decimals, so 1234.5 shows as 1,234.50
     * under comma and point symbols.
     */
    private final NumberFormat numberFormat = Messages.getFormats().getNumberFormat("###,###,##0.00");
    /**
     * Headline label for the current currency. It holds the base label until setBalances first
     * runs.
     */
    private String currentLabel = baseLabel;
    /**
     * Formatted total, or the pivot ellipsis when the total was NaN.
     */
    private String lastValue = "0.00";
    /**
     * Maps each currency to its formatted sum. It is rebuilt together with the currencies list on
     * every setBalances call.
     */
    private Map<Currency, String> currencyValues = new HashMap<>();
    /**
     * Sorted display order of the currencies. The row model reads this same list object, not a
     * copy.
     */
    private List<Currency> currencies = new ArrayList<>();
    private final Long portfolioId;

    public CashPanel(Long portfolioId) {
        super(Messages.getString("CashTable.CashBalance"));
        this.portfolioId = portfolioId;
    }

    @Override
    JTable createTable() {
        // The row model gets this panel so it can pull labels, currencies and values through the
        // static accessors.
        return new JTable(new RowTableModel(this, null));
    }

    @Override
    public TableCellRenderer createCellRenderer() {
        RowStyledCellRenderer renderer = new FontAlignCellRenderer(this);
        renderer.setBackground(Color.white);
        return renderer;
    }

    @Override
    public void fitToTable() {
        String[] guard = StatsPanel.getGuard();
        Dimension dimension = JoltGuiTools.packTable(this.getTable());
        int headerHeight = this.getTable().getTableHeader().getPreferredSize().height;
        int rowCount = this.getTable().getRowCount();
        if (guard != null) {
            rowCount = rowCount > 3 ? 3 : rowCount;
        }
        int visibleRows = rowCount;
        int rowsHeight = visibleRows * (this.getTable().getRowHeight() + this.getTable().getRowMargin());
        Dimension size = new Dimension(dimension.width + 20, headerHeight + rowsHeight);
        TableHelper.adjustScrollPaneSizeToTable(this.getScrollPane(), size);
        JoltGuiTools.resetPreferredSize(this, new int[0]);
    }

    /**
     * The total must be non-null, because isNaN is called on it. A null currency gets the base
     * label while the guard array is set. Otherwise the label is the currency's toString.
     */
    public void setBalances(Currency currency, Map<?, Map<Currency, Double>> balances, Double total) {
        String label;
        String[] guard = StatsPanel.getGuard();
        Currency currency2 = currency;
        if (guard != null) {
            if (currency2 == null) {
                label = baseLabel;
            } else {
                currency2 = currency;
                label = currency2.toString();
            }
        } else {
            label = currency2.toString();
        }
        this.currentLabel = label;
        this.lastValue = total.isNaN() ? RiskNavConstants.pivotEllipsis : this.numberFormat.format(total);
        // Sums per currency across all inner maps. For example, {USD:100, EUR:5} and {USD:50} give
        // USD 150 and EUR 5.
        HashMap<Currency, Double> totals = new HashMap<>();
        for (Map<Currency, Double> accountBalances : balances.values()) {
            for (Map.Entry<Currency, Double> entry : accountBalances.entrySet()) {
                Currency key = entry.getKey();
                // this currency is left out of the per-currency totals
                if (Currencies.excludedCurrency.equals(key)) {
                    continue;
                }
                Double sum = totals.get(key);
                // The first occurrence of a currency stores its value as is; later occurrences add
                // to it.
                if (sum == null) {
                    totals.put(key, entry.getValue());
                } else {
                    totals.put(key, sum + entry.getValue());
                }
            }
        }
        Currency[] sorted = totals.keySet().toArray(new Currency[0]);
        // Orders the currencies by their natural ordering, which fixes the row order shown in the
        // table.
        Arrays.sort(sorted);
        // Both collections are cleared first, so currencies missing from this call's balances drop
        // out of the table.
        this.currencies.clear();
        this.currencyValues.clear();
        for (Currency key : sorted) {
            this.currencies.add(key);
            this.currencyValues.put(key, this.numberFormat.format(totals.get(key)));
            if (guard == null) return;
        }
        ((RowTableModel)this.getTable().getModel()).refreshAsync();
    }

    static String getTotalLabel() {
        return totalLabel;
    }

    /**
     * Returns the live list, so callers see later setBalances updates.
     */
    static List getCurrencies(CashPanel cashPanel) {
        return cashPanel.currencies;
    }

    static String getCurrentLabel(CashPanel cashPanel) {
        return cashPanel.currentLabel;
    }

    static String getLastValue(CashPanel cashPanel) {
        return cashPanel.lastValue;
    }

    static Map getCurrencyValues(CashPanel cashPanel) {
        return cashPanel.currencyValues;
    }

    static Long getPortfolioId(CashPanel cashPanel) {
        return cashPanel.portfolioId;
    }

    static String getCurrencyHeader() {
        return currencyHeader;
    }

    static String getValueHeader() {
        return valueHeader;
    }

    static {
        // Header and label text is read from the message bundle once, when the class loads.
        currencyHeader = "      " + Messages.getString("Currency");
        valueHeader = "      " + Messages.getString("Value") + "      ";
        totalLabel = Messages.getString("CashTable.TotalInCurrency");
        baseLabel = Messages.getString("CashTable.Base");
    }

}
