/*
 * Displays a summary of opaque positions: a contract count and a total value. setSummary formats
 * both values, stores them, and asks the SummaryTableModel to refresh. The model reads them back
 * through the static accessors. The constructor replaces the renderer chosen by the base class
 * with an orange-light one. It also narrows the bottom border, then refits through updateFonts.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OpaquePanel
extends StatsPanel {
    private static final String padding = "     ";
    private static final String spacer = "          ";
    private static final String contractsHeader;
    private static final String valueHeader;
    private static final String totalLabel;
    private static final String amountPattern = "###,###,##0.00";
    private final NumberFormat numberFormat = Messages.getFormats().getNumberFormat("###,###,##0.00");
    private SummaryTableModel positionModel;
    private String lastValue = "0.00";
    private String lastCount = "0";
    private final Long portfolioId;

    public OpaquePanel(Long portfolioId) {
        super(DialogFactory.getTitle("OpaquePositions"));
        this.portfolioId = portfolioId;
        // Runs after the base constructor, so it replaces the default renderer that StatsPanel
        // installed.
        DefaultTableCellRenderer renderer = new ThreeWayAlignRenderer(this);
        renderer.setBackground(RiskNavConstants.colorOrangeLight);
        renderer.setForeground(Color.BLACK);
        this.getTable().setDefaultRenderer(Object.class, renderer);
        // A bottom inset of 5 px instead of the base class's 25 px.
        this.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        this.updateFonts();
    }

    @Override
    JTable createTable() {
        // Runs inside the base constructor. positionModel must have no field initializer, or Java
        // would reset it to null once the super constructor returns.
        this.positionModel = new SummaryTableModel(this, null);
        return new JTable(this.positionModel);
    }

    /**
     * The value is formatted with two decimals and the count as an integer, so 1234 shows as 1,234
     * under comma grouping. The fonts are reapplied afterwards so the panel refits to the new
     * text.
     */
    public void setSummary(int count, Double value) {
        this.lastValue = this.numberFormat.format(value);
        this.lastCount = Messages.getFormats().getIntegerInstanceOfNumberFormat().format(count);
        this.positionModel.refreshAsync();
        this.updateFonts();
    }

    static String getTotalLabel() {
        return totalLabel;
    }

    static String getCount(OpaquePanel opaquePanel) {
        return opaquePanel.lastCount;
    }

    static String getValue(OpaquePanel opaquePanel) {
        return opaquePanel.lastValue;
    }

    static Long getPortfolioId(OpaquePanel opaquePanel) {
        return opaquePanel.portfolioId;
    }

    static String getContractsHeader() {
        return contractsHeader;
    }

    static String getValueHeader() {
        return valueHeader;
    }

    static {
        contractsHeader = "     " + Messages.getString("Contracts") + "     ";
        valueHeader = "          " + Messages.getString("Value");
        totalLabel = Messages.getString("Total");
    }

}
