/*
 * Shows option and warrant statistics as a grid. Its rows are Long, Short, Net and Gross. Its
 * columns hold call, put and combined counts, plus a value. createTable seeds the row labels and
 * "?" placeholders. setStatistics overwrites every data cell from an OptStatistics and then refits
 * the table. Counts use a grouped integer format and values a grouped two-decimal format.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.model.OptStatistics;
import com.solvirix.riskNav.model.PfStockStatisticsBean;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class OptionPanel
extends StatsPanel {
    private static final String longLabel = Messages.getString("Long");
    private static final String shortLabel = Messages.getString("Short");
    private static final String netLabel = Messages.getString("Net");
    private static final String grossLabel = Messages.getString("Gross");
    private static final String unknownMark = "?";
    private static final String empty = "";
    private static final String callsHeader = "  " + Messages.getString("Calls");
    private static final String putsHeader = "  " + Messages.getString("Puts");
    private static final String bothHeader = "  " + Messages.getString("Both");
    private static final String valueHeader = "  " + Messages.getString("Value");
    private static final String amountPattern = "###,###,##0.00";
    private static final String countPattern = "###,###,###";
    /**
     * Grouping with two fixed decimals, for example 2500.5 shows as 2,500.50.
     */
    private final NumberFormat amountFormat = Messages.getFormats().getNumberFormat("###,###,##0.00");
    /**
     * Grouping with no decimals, for example 1234567 shows as 1,234,567.
     */
    private final NumberFormat countFormat = Messages.getFormats().getNumberFormat("###,###,###");

    public OptionPanel() {
        super(Messages.getString("OptionOrWarrant"));
        this.updateFonts();
    }

    @Override
    JTable createTable() {
        // Column 0 has an empty header for the row labels. The other headers are prefixed with two
        // spaces.
        String[] columnNames = new String[]{empty, callsHeader, putsHeader, bothHeader, valueHeader};
        return new JTable(new ReadOnlyTableModel(this, new Object[][]{{longLabel, "?", "?"}, {shortLabel, "?", "?"}, {netLabel, "?", "?"}, {grossLabel, "?", "?"}}, columnNames));
    }

    /**
     * The argument must be non-null, because it is dereferenced with no check. Sixteen cells are
     * written, one per type and column.
     */
    public void setStatistics(OptStatistics optStatistics) {
        String[] guard = StatsPanel.getGuard();
        TableModel tableModel = this.getTable().getModel();
        // Rows 0 to 3 follow Long, Short, Net, Gross, matching the seeded labels. Columns 1 to 4
        // hold calls, puts, both and value.
        tableModel.setValueAt(this.countFormat.format(optStatistics.getCalls(PfStockStatisticsBean.Type.Long)), 0, 1);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getCalls(PfStockStatisticsBean.Type.Short)), 1, 1);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getCalls(PfStockStatisticsBean.Type.Net)), 2, 1);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getCalls(PfStockStatisticsBean.Type.Gross)), 3, 1);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getPuts(PfStockStatisticsBean.Type.Long)), 0, 2);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getPuts(PfStockStatisticsBean.Type.Short)), 1, 2);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getPuts(PfStockStatisticsBean.Type.Net)), 2, 2);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getPuts(PfStockStatisticsBean.Type.Gross)), 3, 2);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getBoth(PfStockStatisticsBean.Type.Long)), 0, 3);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getBoth(PfStockStatisticsBean.Type.Short)), 1, 3);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getBoth(PfStockStatisticsBean.Type.Net)), 2, 3);
        tableModel.setValueAt(this.countFormat.format(optStatistics.getBoth(PfStockStatisticsBean.Type.Gross)), 3, 3);
        tableModel.setValueAt(this.amountFormat.format(optStatistics.getValue(PfStockStatisticsBean.Type.Long)), 0, 4);
        tableModel.setValueAt(this.amountFormat.format(optStatistics.getValue(PfStockStatisticsBean.Type.Short)), 1, 4);
        tableModel.setValueAt(this.amountFormat.format(optStatistics.getValue(PfStockStatisticsBean.Type.Net)), 2, 4);
        tableModel.setValueAt(this.amountFormat.format(optStatistics.getValue(PfStockStatisticsBean.Type.Gross)), 3, 4);
        // Refits, because the formatted numbers can be wider than the placeholders.
        this.fitToTable();
        if (guard == null) {
            RiskNavConstants.setCurrentTitle("Wt46S");
        }
    }
}
