/*
 * Table model for the alarm notification dialog with six columns, of which only column 1 holds
 * data: the owner's row texts, read afresh on each call so row count and values follow the current
 * array.
 */
package com.solvirix.riskNav.view.alarm;

import javax.swing.table.AbstractTableModel;

class AlarmFieldTableModel extends AbstractTableModel {

    final AlarmNotificationDialog owner;

    AlarmFieldTableModel(AlarmNotificationDialog owner) {
        this.owner = owner;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 1:
                return AlarmNotificationDialog.getRowTexts(owner)[rowIndex];
            default:
                return "";
        }
    }

    @Override
    public int getRowCount() {
        return AlarmNotificationDialog.getRowTexts(owner).length;
    }

    @Override
    public int getColumnCount() {
        return 6;
    }
}
