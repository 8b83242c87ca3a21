/*
 * Tracks which row's delete icon the mouse is over in a scenario table. On a click it asks the
 * contract data listener to remove that row's contract. Enter and move events record the row's
 * contract id and the underlying column's renderer. They then set hovered when the point lies
 * inside the renderer's delete-icon bounds for that cell. Only enter or move assign the renderer,
 * so a click must follow one of them.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Remove a contract from the menu if selected by clicking the mouse while hovering over the
 * remove control.
 *
  */
class CellHoverHandler extends MouseAdapter {
private final ScenarioTable table;
private final ContractDataListener handler;

private UnderlyingColumnRenderer renderer;
private ContractID contractId;
private boolean hovered = false;

public CellHoverHandler( ScenarioTable t, ContractDataListener cl) {
	table = t;
	handler = cl;
}

@Override
public void mouseClicked( MouseEvent e) {
	final int flag = AccordionPanel.getSecondaryFlag();
	final IntRange cell = cellAt( e.getPoint());
	updateHoverState( e.getPoint(), cell);
    // With a zero secondary flag every click removes the last recorded contract; otherwise
    // isSelectable must pass.
    if (flag == 0 || isSelectable( cell)) {
        this.handler.remove( contractId);
    }
}

/**
 * With a nonzero primary flag hovered alone decides; with zero the cell must also pass
 * isCellSelectable.
 */
private boolean isSelectable( IntRange range) {
	final int flag = AccordionPanel.getPrimaryFlag();
	if (flag != 0) {
		return hovered;
	}
	return hovered && isCellSelectable( range);
}

/**
 * With a zero primary flag the cell must be in the underlying column and not be a placeholder.
 * With a nonzero flag the clicked cell is not consulted and only an odd underlying column index
 * passes, e.g. 3 passes and 2 fails.
 */
private boolean isCellSelectable( IntRange range) {
	final int flag = AccordionPanel.getPrimaryFlag();
	final int col = BetaTableModel.getUnderlyingColumn();
	if (flag != 0) {
		return (col & 1) != 0;
	}
	if (col != IntRange.columnOf( range)) {
		return false;
	}
	final boolean placeholder = table.getScenarioModel()
			 .isPlaceholderCell( IntRange.rowOf( range), IntRange.columnOf( range));
	return !placeholder;
}

@Override
public void mouseEntered( MouseEvent e) {
	final IntRange r = cellAt( e.getPoint());
	updateHoveredCell( r);
	updateHoverState( e.getPoint(), r);
}

@Override
public void mouseMoved( MouseEvent e) {
	final IntRange r = cellAt( e.getPoint());
	updateHoveredCell( r);
	updateHoverState( e.getPoint(), r);
}

private void updateHoverState( Point p, IntRange range) {
	// Cell bounds exclude intercell spacing, and the renderer derives the delete icon's area from
	// them.
	final Rectangle rect = table.getCellRect( IntRange.rowOf( range), IntRange.columnOf( range), false);
	final Rectangle r = renderer.getDeleteIconBounds( rect);
	hovered = r.contains( p);
}

private void updateHoveredCell( IntRange range) {
	// The contract id depends only on the row, so moving across columns of one row keeps the same
	// target.
	contractId = table.getScenarioModel().getContractId( IntRange.rowOf( range));
	final int col = BetaTableModel.getUnderlyingColumn();
	renderer = (UnderlyingColumnRenderer) table.getColumnModel()
			 .getColumn(col).getCellRenderer();
}

/**
 * Row and column are taken as JTable reports them, including -1 for points outside the table.
 */
private IntRange cellAt( Point p) {
	final int row = table.rowAtPoint(p);
	final int col = table.columnAtPoint(p);
	return new IntRange( row, col);
}
}
