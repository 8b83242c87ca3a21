package com.solvirix.riskNav.view.account;

import javax.swing.table.DefaultTableModel;

/**
 * Table model the user cannot edit; the panel fills it through setValueAt.
 */
class ReadOnlyPositionModel extends DefaultTableModel {
    final PortfolioLiquidityPanel owner;

    ReadOnlyPositionModel(PortfolioLiquidityPanel owner, Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
