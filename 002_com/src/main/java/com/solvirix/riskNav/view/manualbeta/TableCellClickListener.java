/*
 * Starts editing a beta pivot table cell when that cell is clicked and the model reports it as an
 * underlying cell.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Triggers edit mode.
 */


class TableCellClickListener extends MouseAdapter {
    final BetaPivotTable table;

    TableCellClickListener(BetaPivotTable table) {
        this.table = table;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        Point point = evt.getPoint();
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        int row = this.table.rowAtPoint(point);
        int col = this.table.columnAtPoint(point);
        String[] guardArray1 = guardArray;
        boolean editable = this.table.getBetaModel().isUnderlyingCell(row, col);
        // Any button and any click count qualify; cells the model does not mark as underlying are
        // ignored, and so is every click when the guard array is null.
        if (guardArray1 != null && editable) {
            this.table.editCellAt(row, col);
        }
    }
}
