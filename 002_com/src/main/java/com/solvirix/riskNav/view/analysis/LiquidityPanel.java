/*
 * Shows position statistics for a portfolio. The first rows give contracts, value and median
 * liquidation days for each statistic type. Later rows give the percentage of contracts and of
 * value that can be liquidated within a number of days. createTable seeds five rows with "?"
 * placeholders and fixed labels. setStatistics then overwrites cells in the iteration order of
 * StockStatistics2.statTypes followed by StockStatistics2.periods. Those collections' order and
 * size must therefore match the seeded labels.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.model.PfStockStatisticsBean;
import com.solvirix.riskNav.model.StockStatistics2;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class LiquidityPanel
extends StatsPanel {
    private static final String padding = "      ";
    private static final String empty = "";
    private static final String unknownMark = "?";
    private static final String amountPattern = "###,###,##0.00";
    private static final String percentPattern = "##0.0#%";
    private static final String liquidateLabel = Messages.getString("LiquidateInSomeDays");
    private static final String longLabel = Messages.getString("LongPositions");
    private static final String shortLabel = Messages.getString("ShortPositions");
    /**
     * Column 0 has an empty header because it holds the row labels. The numbered constants below
     * name columns 1 to 3.
     */
    private static final String[] columnNames = new String[]{empty, "      " + Messages.getString("Contracts"), "            " + Messages.getString("Value"), Messages.getString("MedianLiqDays")};
    private static final int contractsColumn = 1;
    private static final int valueColumn = 2;
    private static final int liqDaysColumn = 3;
    /**
     * Scaled to percent with one or two decimals, so 0.1234 shows as 12.34% and 0.5 as 50.0%.
     */
    private final NumberFormat percentFormat = Messages.getFormats().getNumberFormat("##0.0#%");
    private final NumberFormat amountFormat = Messages.getFormats().getNumberFormat("###,###,##0.00");

    public LiquidityPanel(String portfolioName) {
        super(Messages.format(Messages.getString("SomePortfolio"), new String[]{portfolioName}), true);
    }

    @Override
    JTable createTable() {
        // The three liquidation rows fill in the day count through the message format and leave
        // the median-days cell blank.
        Object[][] rows = new Object[][]{{longLabel, "?", "?", "?"}, {shortLabel, "?", "?", "?"}, {Messages.format(liquidateLabel, new String[]{"3"}), "?", "?", empty}, {Messages.format(liquidateLabel, new String[]{"5"}), "?", "?", empty}, {Messages.format(liquidateLabel, new String[]{"10"}), "?", "?", empty}};
        return new JTable(new LiquidateTableModel(this, rows, columnNames));
    }

    /**
     * A null argument returns early and leaves the previous values in place. One row counter runs
     * through both loops, so the period rows continue where the type rows stopped. For example,
     * two types and periods 3, 5 and 10 fill rows 0–1, then rows 2–4.
     */
    public void setStatistics(StockStatistics2 statistics) {
        String[] guard = StatsPanel.getGuard();
        if (statistics == null) {
            return;
        }
        TableModel tableModel = this.getTable().getModel();
        int row = 0;
        Iterator iterator = StockStatistics2.statTypes.iterator();
        while (iterator.hasNext()) {
            PfStockStatisticsBean.Type type = (PfStockStatisticsBean.Type)iterator.next();
            tableModel.setValueAt(statistics.getContracts(type), row, 1);
            tableModel.setValueAt(this.formatAmount(statistics.getValue(type)), row, 2);
            tableModel.setValueAt(statistics.getMedianLiqDays(type), row, 3);
            ++row;
            if (guard == null) return;
        }
        iterator = StockStatistics2.periods.iterator();
        while (iterator.hasNext()) {
            Integer days = (Integer)iterator.next();
            tableModel.setValueAt(this.formatPercent(statistics.getLiquidContracts(days)), row, 1);
            tableModel.setValueAt(this.formatPercent(statistics.getLiquidValue(days)), row, 2);
            ++row;
            if (guard == null) return;
        }
        // Refits, because the formatted text can be wider than the "?" placeholders.
        this.fitToTable();
    }

    /**
     * NaN becomes "?". A null value also becomes "?" while the guard array is set.
     */
    private String formatAmount(Double value) {
        if (StatsPanel.getGuard() != null) {
            if (value == null) return unknownMark;
        }
        if (!value.isNaN()) return this.amountFormat.format(value);
        return unknownMark;
    }

    private String formatPercent(Double value) {
        if (StatsPanel.getGuard() != null) {
            if (value == null) return unknownMark;
        }
        if (!value.isNaN()) return this.percentFormat.format(value);
        return unknownMark;
    }

}
