/*
 * Table model for the stock panel whose rows and column names come from the constructor, and whose
 * cells are never editable.
 */
package com.solvirix.riskNav.view.analysis;

import javax.swing.table.DefaultTableModel;

class SharesTableModel extends DefaultTableModel {
    final StockPanel owner;

    SharesTableModel(StockPanel owner, Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        return false;
    }
}
