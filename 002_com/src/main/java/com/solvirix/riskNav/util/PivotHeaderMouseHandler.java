package com.solvirix.riskNav.util;

import com.solvirix.pivot.view.CellPosition;
import com.solvirix.pivot.view.HeaderHoverController;
import com.solvirix.pivot.view.HeaderHoverSupport;
import com.solvirix.pivot.view.PivotHeaderListener;
import com.solvirix.pivot.view.Rectangles;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Drives the header hover popup for the pivot table and, during a drag, pins it to the dragged
 * column.
 */
public class PivotHeaderMouseHandler implements PivotHeaderListener {

	private final PositionInsertPanel model;

	private final JTableHeader header;

	private final HeaderHoverController headerController;

	private CellPosition dragColumn;

	private Point dragPoint;


	public static PivotHeaderMouseHandler create(PositionInsertPanel model, final JTableHeader header) {
		return new PivotHeaderMouseHandler(model, header);
	}


	private PivotHeaderMouseHandler(PositionInsertPanel model, final JTableHeader header) {
		this.model = model;
		this.header = header;
		headerController = HeaderHoverSupport.create(new PivotHeaderAdapter(this.model, this.header));
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}


	@Override
	public void mouseEntered(MouseEvent e) {
		Point point = e.getPoint();

		CellPosition target = columnTargetAt(point);
		if (target != null) {
			// Columns failing isColumnVisible never get a hover target or popup.
			if (!isColumnVisible(target.getColumn())) {
				return;
			}
			headerController.setHoverTarget(target);
			// The target is set even when the point is near the cell border; only showing the
			// popup requires the inset area.
			if (!isPointInHeader(target, point)) {
				return;
			}
			headerController.showAt(point);
		}
	}


	private boolean isPointInHeader(CellPosition target, Point point) {
		if (header != null && target != null) {
			Rectangle rect = header.getHeaderRect(target.getColumn());
			// Shrinks the cell by 3 pixels, so points on the border count as outside.
			Rectangles.inset(rect, 3);
			return rect.contains(point);
		}
		return false;
	}


	@Override
	public void mouseExited(MouseEvent e) {
		// Clearing the target before hiding leaves no stale hover on re-entry.
		headerController.setHoverTarget((CellPosition) null);
		headerController.hide();
	}


	/**
	 * Freezes the highlight if the hover controller reports a press.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (headerController.isPressed()) {
			headerController.setFrozen(true);
		}
	}


	/**
	 * @param column
	 * @return X position of center of header cell for 'column'
	 */
	private int columnCenterX(int column) {
		int width = 0;
		for (int i = 0; i < column; i++) {
			// Adds the row margin after each preceding column; e.g. widths 50 and 60, margin 1 and
			// column 2 of width 40 give 51+61+20 = 132.
			width += header.getColumnModel().getColumn(i).getWidth() + header.getTable().getRowMargin();
		}
		width += header.getColumnModel().getColumn(column).getWidth() / 2;
		return width;
	}


	/**
	 * A dragged column is dropped at the center of its header cell, otherwise the release point is used.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		headerController.setFrozen(false);

		CellPosition target;
		Point dropPoint;
		// After a drag the popup goes to the centre of the dragged column at the drag's y, not to
		// where the mouse is released.
		if (dragColumn != null) {
			target = dragColumn;
			dropPoint = new Point(columnCenterX(target.getColumn()), dragPoint.y);
		} else {
			dropPoint = e.getPoint();
			target = columnTargetAt(dropPoint);
		}

		// Both branches clear the drag column, so the next drag starts afresh.
		if (target == null || !isColumnVisible(target.getColumn()) || !isPointInHeader(target, dropPoint)) {
			dragColumn = null;
		} else {
			headerController.setHoverTarget(target);
			if (isPointInHeader(target, dropPoint)) {
				headerController.showAt(dropPoint);
			}
			dragColumn = null;
		}
		dragPoint = null;
	}


	private void updateDragColumn(Point p) {
		int column = header.columnAtPoint(p);
		if (column < 0) {
			return;
		}
		dragPoint = p;
		// Probes 5 pixels left so a drag started at a column's left edge is attributed to the
		// column before it.
		if (column > 0) {
			Point p2 = new Point(p.x - 5, p.y);
			int column2 = header.columnAtPoint(p2);
			if (column2 < column) {
				column = column2;
				dragPoint = p2;
			}
		}
		// Row -1 marks a header position, not a table cell.
		dragColumn = new CellPosition(-1, column);
	}


	/**
	 * Hides the popup and starts tracking the dragged column.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		headerController.setHoverTarget((CellPosition) null);
		headerController.hide();
		// Only the first drag event fixes the column; later events keep it.
		if (dragColumn == null) {
			updateDragColumn(e.getPoint());
		}
	}


	@Override
	public void mouseMoved(MouseEvent e) {
		Point point = e.getPoint();

		CellPosition target = columnTargetAt(point);
		if (target == null) {
			return;
		}

		boolean hit;

		if (!isColumnVisible(target.getColumn())) {
			headerController.setHoverTarget((CellPosition) null);
			hit = isPointInHeader(target, point);

		} else if (!isHoverAt(target.getRow(), target.getColumn())) {
			headerController.setHoverTarget(target);
			hit = isPointInHeader(target, point);

		} else {
			hit = isPointInHeader(target, point);
		}

		boolean mouseButtonPressed = headerController.isPressed();
		// With no button pressed, or off the inset area, the popup follows the pointer or hides.
		if (!mouseButtonPressed || !hit) {

			if (!hit) {
				headerController.hide();

			} else if (isColumnVisible(target.getColumn())) {
				headerController.showAt(point);

			} else {
				headerController.hide();
			}
		} else {
			// While pressed over the current target nothing changes, so a frozen popup stays in
			// place.
			if (isHoverAt(target.getRow(), target.getColumn())) {
				return;
			}
			headerController.hide();

			if (!isColumnVisible(target.getColumn())) {
				return;
			}

			if (!isPointInHeader(target, point)) {
				return;
			}
			headerController.showAt(point);
		}
	}


	public Color adjustColor(Color color) {
		return headerController.adjustColor(color);
	}


	public CellPosition hoverTarget() {
		return headerController.getHoverTarget();
	}


	/**
	 * Is given cell the current hover target ?
	 *
	 * @param viewRow    Cell row in VIEW coordinates
	 * @param viewColumn Cell column in VIEW coordinates
	 * @return True if cell at given position is the hover target
	 */
	public boolean isHoverAt(int viewRow, int viewColumn) {
		CellPosition target = hoverTarget();
		// Header cells have row -1, so a call with viewRow -1 is needed to match a header target.
		return target == null ? false : target.equals(new CellPosition(viewRow, viewColumn));
	}


	public String valueToString(Object value) {
		// Null becomes an empty string rather than "null".
		return value == null ? "" : value.toString();
	}


	/**
	 * Returns value stored in header cell just below given point.
	 *
	 * @return header value
	 */
	public Object headerValueAt(Point p) {
		CellPosition target = columnTargetAt(p);
		return target == null ? null : headerValueOf(target);
	}


	/**
	 * target must not be null; headerValueAt returns null itself when no column is under the
	 * point.
	 */
	private Object headerValueOf(CellPosition target) {
		TableColumn column = header.getColumnModel().getColumn(target.getColumn());
		return column.getHeaderValue();
	}


	/**
	 * Return target pivot table cell located just below given point.
	 *
	 * @param point point in header coordinates
	 * @return target pivot table cell or null if there is no column at the point
	 */
	private CellPosition columnTargetAt(Point point) {
		int column = header.columnAtPoint(point);
		return column >= 0 ? new CellPosition(-1, column) : null;
	}


	public boolean isAccepted(Object value) {
		return true;
	}


	/**
	 * @param c column index
	 * @return true for a column after the first one that the model does not flag
	 */
	private boolean isColumnVisible(int c) {
		// Column 0 is always excluded, whatever the model reports.
		return c > 0 && !model.isRowExcluded(c);
	}
}
