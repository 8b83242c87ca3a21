/*
 * Watches the mouse over a beta pivot table to tell whether it sits on the icon that the
 * underlying column's renderer draws. When that icon is clicked, it asks the controller to remove
 * the row's contract. Enter and move events record the hovered row's contract and the column's
 * renderer, then recompute the inside-icon flag from the renderer's icon bounds within the cell. A
 * click recomputes only that flag, reuses the contract and renderer from the last hover event, and
 * checks the cell before removing anything.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;

/** Tracks whether the mouse is over the icon of the underlying column's renderer
    and removes the row's contract when that icon is clicked. */


class CellHoverListener extends MouseAdapter {
    private final BetaPivotTable table;
    private final ManualBetaController handler;
    private UnderlyingColumnRenderer renderer;
    private ContractID contract;
    /**
     * True when the last mouse point lay inside the renderer's icon bounds for its cell.
     */
    private boolean insideCell;

    public CellHoverListener(BetaPivotTable table, ManualBetaController handler) {
        this.insideCell = false;
        this.table = table;
        this.handler = handler;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        IntPair coord = this.cellAt(evt.getPoint());
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        this.updateInsideFlag(evt.getPoint(), coord);
        CellHoverListener cellHoverListener = this;
        // With a non-null guard array, a click outside the icon, or on a cell that fails
        // isSelectable, does nothing.
        if (guardArray != null) {
            if (!cellHoverListener.isActiveCell(coord)) {
                return;
            }
            cellHoverListener = this;
        }
        cellHoverListener.handler.removeContract(this.contract);
    }

    private boolean isActiveCell(IntPair coord) {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        // With a non-null guard array the result is insideCell && isSelectable(coord); with a null
        // guard array it is insideCell alone.
        boolean bl = this.insideCell;
        if (guardArray != null) {
            if (!bl) {
                return false;
            }
            bl = this.isSelectable(coord);
        }
        boolean bl2 = bl;
        if (guardArray == null) {
            return bl2;
        }
        if (bl2) {
            return true;
        }
        bl2 = false;
        return bl2;
    }

    private boolean isSelectable(IntPair coord) {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        int n = ManualBetaTableModel.underlyingColumn();
        if (guardArray != null) {
            // With a non-null guard array, any column other than the model's underlying column is
            // rejected; inside that column the result is derived from the model's isUnderlyingCell
            // check for the row.
            if (n != IntPair.getColumn(coord)) {
                int n2 = 0;
                return (n2 & 1) != 0;
            }
            int n3 = this.table.getBetaModel().isUnderlyingCell(IntPair.getRow(coord), IntPair.getColumn(coord)) ? 1 : 0;
            n = n3;
        }
        int n4 = n;
        if (guardArray == null) {
            return (n4 & 1) != 0;
        }
        if (n4 == 0) {
            return true;
        }
        n4 = 0;
        return (n4 & 1) != 0;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        IntPair coord = this.cellAt(e.getPoint());
        this.updateHover(coord);
        this.updateInsideFlag(e.getPoint(), coord);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        IntPair coord = this.cellAt(e.getPoint());
        this.updateHover(coord);
        this.updateInsideFlag(e.getPoint(), coord);
    }

    private void updateInsideFlag(Point p, IntPair coord) {
        // Uses the renderer recorded by the last updateHover; the false argument asks JTable for
        // the cell bounds without intercell spacing.
        Rectangle cellBounds = this.table.getCellRect(IntPair.getRow(coord), IntPair.getColumn(coord), false);
        this.insideCell = this.renderer.getIconBounds(cellBounds).contains(p);
    }

    private void updateHover(IntPair coord) {
        // The contract comes from the hovered row, whichever column the mouse is in, and a later
        // click removes that contract.
        this.contract = this.table.getBetaModel().getContractId(IntPair.getRow(coord));
        int col = ManualBetaTableModel.underlyingColumn();
        TableColumn column = this.table.getColumnModel().getColumn(col);
        // The underlying column must use an UnderlyingColumnRenderer, otherwise this cast throws
        // ClassCastException.
        this.renderer = (UnderlyingColumnRenderer)column.getCellRenderer();
    }

    private IntPair cellAt(Point p) {
        // Each is -1 when the point falls outside the table's rows or columns.
        int row = this.table.rowAtPoint(p);
        int column = this.table.columnAtPoint(p);
        return new IntPair(row, column);
    }
}
