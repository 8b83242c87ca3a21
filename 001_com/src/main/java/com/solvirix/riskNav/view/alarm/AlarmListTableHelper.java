/*
 * Tracks which JTable cell is under the mouse and whether a button is held, so a renderer can
 * choose a normal, hover or pressed icon through iconFor. hoverState holds the current cell and
 * button state, and pressState holds that state as of the last repaint. repaintTable redraws only
 * when the two differ and then copies the current state across. The helper must be added as both a
 * mouse listener and a mouse-motion listener of a JTable, and events from any other source are
 * logged and not tracked.
 */
package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.icons.IconSet;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/******************************************************************************
 * Tracks the position of the mouse when it is over a JTable.
 */
public class AlarmListTableHelper extends MouseInputAdapter {
	/** Mouse button state over the hovered cell. */
	enum MouseState {
		Up, Down
	}

	/**
	 * rowAtPoint and columnAtPoint also return -1 outside the cells, so moving below the last row
	 * clears the hover the same way leaving does.
	 */
	private static final int NO_CELL = -1;
	/**
	 * Despite its name, this holds the hover state last painted, not where a press happened.
	 */
	private CellHitTracker pressState = new CellHitTracker();
	private CellHitTracker hoverState = new CellHitTracker();

	@Override
	public void mousePressed(MouseEvent e) {
		CellHitTracker.setState(hoverState, MouseState.Down);
		repaintTable(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		CellHitTracker.setState(hoverState, MouseState.Up);
		repaintTable(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		CellHitTracker.setState(hoverState, MouseState.Up);
		updateCell(e);
		repaintTable(e);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		CellHitTracker.setState(hoverState, MouseState.Up);
		// Clearing the cell makes iconFor return normal icons for every cell.
		CellHitTracker.setRow(hoverState, NO_CELL);
		CellHitTracker.setColumn(hoverState, NO_CELL);
		repaintTable(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// A drag counts as pressed and follows the pointer, so the pressed icon moves to the cell
		// now under it.
		CellHitTracker.setState(hoverState, MouseState.Down);
		updateCell(e);
		repaintTable(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		updateCell(e);
		repaintTable(e);
	}

	/**
	 * Only the hovered cell gets a special icon. With hover at row 2, column 3 and the button up,
	 * that cell gets the hover icon and every other cell the normal one; with the button down, it
	 * gets the pressed icon. matchesCell takes the column first.
	 */
	public Icon iconFor(IconSet iconSet, int row, int column) {
		if( ! hoverState.matchesCell(column, row)) {
			return iconSet.getNormalIcon();
		}
		
		return MouseState.Up == CellHitTracker.getState(hoverState) ? iconSet.getHoverIcon() : iconSet.getPressedIcon();
	}

	private void updateCell(MouseEvent e) {
		if( ! (e.getSource() instanceof JTable)) {
			LogWriter.Warn(this, new Object[]{"The AlarmListTableHelper is only for JTable instances"});
			return;
		}

		Point pt = e.getPoint();
		JTable table = (JTable) e.getSource();
		CellHitTracker.setRow(hoverState, table.rowAtPoint(pt));
		CellHitTracker.setColumn(hoverState, table.columnAtPoint(pt));
	}

	private void repaintTable(MouseEvent e) {
		// Skips the repaint while the pointer stays in the same cell with the same button state,
		// so plain moves inside one cell cause no redraw.
		if(pressState.sameAs(hoverState)) {
			return;
		}

		if( ! (e.getSource() instanceof JTable)) {
			LogWriter.Warn(this, new Object[]{"The AlarmListTableHelper is only for JTable instances"});
			// The snapshot is still updated, so an unchanged state returns early on the next
			// event.
			pressState.copyFrom(hoverState);
			return;
		}

		JTable table = (JTable) e.getSource();
		// The whole table is redrawn because both the old and the new hovered cell need new icons.
		table.revalidate();
		table.repaint();
		
		pressState.copyFrom(hoverState);
	}
}
