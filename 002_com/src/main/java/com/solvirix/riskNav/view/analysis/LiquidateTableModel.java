/*
 * Table model for the liquidity panel whose rows and column names come from the constructor, and
 * whose cells can never be edited.
 */
package com.solvirix.riskNav.view.analysis;

import javax.swing.table.DefaultTableModel;

class LiquidateTableModel extends DefaultTableModel {
    final LiquidityPanel owner;

    LiquidateTableModel(LiquidityPanel owner, Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        return false;
    }
}
