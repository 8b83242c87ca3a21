/*
 * Shows stock position statistics for Long, Short, Net and Gross, as share counts and values.
 * createTable seeds a four-row grid with labels and "?" placeholders. setStatistics overwrites
 * those cells and refits the table. A NaN value is shown as "?". The title comes from the message
 * key passed to the constructor.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.model.PfStockStatisticsBean;
import com.solvirix.riskNav.model.StockStatistics;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class StockPanel
extends StatsPanel {
    private static final String padding = "      ";
    private static final String longLabel = Messages.getString("Long");
    private static final String shortLabel = Messages.getString("Short");
    private static final String netLabel = Messages.getString("Net");
    private static final String grossLabel = Messages.getString("Gross");
    private static final String empty = "";
    private static final String sharesHeader = "      " + Messages.getString("Shares");
    private static final String valueHeader = "            " + Messages.getString("Value");
    private static final String unknownMark = "?";
    private static final String amountPattern = "###,###,##0.00";
    private static final String countPattern = "###,###,###";
    /**
     * Grouping with two fixed decimals, for example -2500.5 shows as -2,500.50.
     */
    private final NumberFormat amountFormat = Messages.getFormats().getNumberFormat("###,###,##0.00");
    /**
     * Grouping with no decimals, for example 1234567 shows as 1,234,567.
     */
    private final NumberFormat countFormat = Messages.getFormats().getNumberFormat("###,###,###");

    public StockPanel(String titleKey) {
        super(Messages.getString(titleKey));
        this.updateFonts();
    }

    @Override
    JTable createTable() {
        String[] columnNames = new String[]{empty, sharesHeader, valueHeader};
        return new JTable(new SharesTableModel(this, new Object[][]{{longLabel, "?", "?"}, {shortLabel, "?", "?"}, {netLabel, "?", "?"}, {grossLabel, "?", "?"}}, columnNames));
    }

    /**
     * A null argument returns early and leaves the previous values. Rows follow Long, Short, Net,
     * Gross; column 1 holds shares and column 2 holds values.
     */
    public void setStatistics(StockStatistics stockStatistics) {
        if (stockStatistics == null) {
            return;
        }
        TableModel tableModel = this.getTable().getModel();
        tableModel.setValueAt(this.countFormat.format(stockStatistics.getShares(PfStockStatisticsBean.Type.Long)), 0, 1);
        tableModel.setValueAt(this.countFormat.format(stockStatistics.getShares(PfStockStatisticsBean.Type.Short)), 1, 1);
        tableModel.setValueAt(this.countFormat.format(stockStatistics.getShares(PfStockStatisticsBean.Type.Net)), 2, 1);
        tableModel.setValueAt(this.countFormat.format(stockStatistics.getShares(PfStockStatisticsBean.Type.Gross)), 3, 1);
        tableModel.setValueAt(this.formatAmount(stockStatistics.getValue(PfStockStatisticsBean.Type.Long)), 0, 2);
        tableModel.setValueAt(this.formatAmount(stockStatistics.getValue(PfStockStatisticsBean.Type.Short)), 1, 2);
        tableModel.setValueAt(this.formatAmount(stockStatistics.getValue(PfStockStatisticsBean.Type.Net)), 2, 2);
        tableModel.setValueAt(this.formatAmount(stockStatistics.getValue(PfStockStatisticsBean.Type.Gross)), 3, 2);
        this.fitToTable();
    }

    /**
     * NaN gives "?". The value must be non-null, because isNaN is called on it.
     */
    private String formatAmount(Double value) {
        if (value.isNaN()) {
            return unknownMark;
        }
        return this.amountFormat.format(value);
    }
}
