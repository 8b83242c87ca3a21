/*
 * Handles hover highlighting and a drag target on the panel's column header. Entering and moving
 * the mouse find the header column under the pointer and mark it hovered through a tracker built
 * on ColumnHeaderAdapter. The tracker is shown at the pointer only while the point lies inside
 * that column's header rectangle, adjusted by 3. A drag hides the hover and records the target
 * column once. On release, that column's centre is used in place of the release point, and both
 * drag fields are cleared. Column 0 and columns the panel does not report as selectable never get
 * hover.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.view.CellHoverTracker;
import com.solvirix.pivot.view.CellHoverTrackers;
import com.solvirix.pivot.view.CellMouseHandler;
import com.solvirix.pivot.view.CellPosition;
import com.solvirix.pivot.view.RectangleUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

public class ColumnHeaderMouseHandler implements CellMouseHandler {

    private final PositionInsertPanel table;
    private final JTableHeader header;
    private final CellHoverTracker hoverHandler;
    /**
     * Holds the column captured on the first drag event, with row -1. It is null while no drag is
     * pending, and mouseReleased resets it to null in every path that finds a cell.
     */
    private CellPosition resizeCell;
    /**
     * Holds the point where the drag target was taken, which may be shifted 5 px left. Only its y
     * is used, and only on release.
     */
    private Point dragPoint;

    public static ColumnHeaderMouseHandler create(PositionInsertPanel table, JTableHeader header) {
        return new ColumnHeaderMouseHandler(table, header);
    }

    private ColumnHeaderMouseHandler(PositionInsertPanel table, JTableHeader header) {
        this.table = table;
        this.header = header;
        this.hoverHandler = CellHoverTrackers.create(new ColumnHeaderAdapter(this.table, this.header));
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        Point p = e.getPoint();
        CellPosition cell = cellAt(p);
        if (cell != null) {
            if (isResizable(cell.getColumn())) {
                hoverHandler.setHoveredCell(cell);
                if (isOverHeader(cell, p)) {
                    hoverHandler.showAt(p);
                }
            }
        }
    }

    private boolean isOverHeader(CellPosition cell, Point p) {

        if (header == null || cell == null)
            return false;

        Rectangle rr = header.getHeaderRect(cell.getColumn());
        // The rectangle comes back as a new object for each call, and it is adjusted by 3 before
        // the containment test.
        RectangleUtil.adjust(rr, 3);
        return rr.contains(p);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hoverHandler.setHoveredCell((CellPosition) null);
        hoverHandler.hide();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The pressed state is set only while the tracker is showing, so a press outside a shown
        // hover has no visible effect.
        if (hoverHandler.isShowing())
            hoverHandler.setPressed(true);
    }

    /**
     * Sums the width plus the table's row margin for every column before startCol, then adds half
     * of startCol's width. For example, with widths 100, 80 and 60, a margin of 1 and startCol 2,
     * the result is 101 + 81 + 30 = 212.
     */
    private int columnCenterX(int startCol) {

        int x = 0;

        for (int i = 0; i < startCol; i++) {
            x += header.getColumnModel().getColumn(i).getWidth() + header.getTable().getRowMargin();
        }

        x += header.getColumnModel().getColumn(startCol).getWidth() / 2;

        return x;
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        hoverHandler.setPressed(false);

        CellPosition cell = null;
        Point p = null;

        // After a drag, the release acts at the centre of the dragged column at the drag's y, not
        // where the mouse was let go.
        if (resizeCell == null) {
            p = e.getPoint();
            cell = cellAt(p);
        } else {
            cell = resizeCell;
            p = new Point(columnCenterX(cell.getColumn()), dragPoint.y);
        }

        // released outside of any column
        if (cell == null) {
            // This happens only without a drag target, when the release point lies outside every
            // column.
            dragPoint = null;
            return;
        }

        if (isResizable(cell.getColumn())) {
            if (isOverHeader(cell, p)) {
                hoverHandler.setHoveredCell(cell);
                if (isOverHeader(cell, p)) {
                    hoverHandler.showAt(p);
                }
                resizeCell = null;
            } else {
                resizeCell = null;
            }
        } else {
            resizeCell = null;
        }

        dragPoint = null;
    }

    private void updateResizeTarget(Point p) {
        // Returns without touching any state when the pointer is outside every column.
        int startCol = header.columnAtPoint(p);
        if (startCol >= 0) {
            dragPoint = p;
        } else {
            return;
        }

        // Probes 5 px to the left so that a drag starting just right of a boundary targets the
        // column to its left. For example, with a boundary at x=100, a drag at x=103 hits column 1
        // and the probe at x=98 hits column 0, so column 0 becomes the target.
        if (startCol > 0) {
            Point p0 = new Point(p.x - 5, p.y);
            int startCol0 = header.columnAtPoint(p0);
            if (startCol0 < startCol) {
                startCol = startCol0;
                dragPoint = p0;
            }
        }
        this.resizeCell = new CellPosition(-1, startCol);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        hoverHandler.setHoveredCell((CellPosition) null);
        hoverHandler.hide();
        // The target is fixed by the first drag event, because resizeCell stays set until release.
        if (resizeCell == null) {
            updateResizeTarget(e.getPoint());
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        Point p = e.getPoint();
        CellPosition cell = cellAt(p);
        if (cell == null)
            return;

        boolean cellHovered = false;
        if (isResizable(cell.getColumn())) {
            // This is true only when the column differs from the one already hovered; the value is
            // then replaced by the header-rectangle test below.
            cellHovered = !isSameCell(cell.getRow(), cell.getColumn());
            if (cellHovered) {
                hoverHandler.setHoveredCell(cell);
            }
        } else {
            hoverHandler.setHoveredCell((CellPosition) null);
        }
        cellHovered = isOverHeader(cell, p);

        // While the tracker is showing, it stays put on the same cell inside the header. On a new
        // cell it is hidden and re-shown at the pointer if that cell qualifies, and outside the
        // header it is hidden. When the tracker is not showing, it appears only for a resizable
        // cell inside the header.
        if (hoverHandler.isShowing()) {
            if (cellHovered) {
                if (isSameCell(cell.getRow(), cell.getColumn())) {
                    return;
                }
                hoverHandler.hide();
                if (isResizable(cell.getColumn()) && isOverHeader(cell, p)) {
                    hoverHandler.showAt(p);
                }
                return;
            }
            hoverHandler.hide();
        } else {
            if (!cellHovered) {
                hoverHandler.hide();
            } else if (isResizable(cell.getColumn())) {
                hoverHandler.showAt(p);
            } else {
                hoverHandler.hide();
            }
        }
    }

    public Color adjustColor(Color c) {
        return hoverHandler.adjustColor(c);
    }

    public CellPosition getHoveredCell() {
        return hoverHandler.getHoveredCell();
    }

    public boolean isSameCell(int row, int col) {
        CellPosition cell = getHoveredCell();

        // Returns false when nothing is hovered. Otherwise it compares the hovered cell with the
        // given position using CellPosition.equals.
        if (cell == null)
            return false;

        CellPosition targetCell = new CellPosition(row, col);
        return cell.equals(targetCell);
    }

    public String toDisplayString(Object value) {
        if (value == null)
            return "";
        return value.toString();
    }

    public Object getHeaderValueAt(Point p) {
        CellPosition cell = cellAt(p);

        return getHeaderValue(cell);

    }

    private Object getHeaderValue(CellPosition cell) {
        return header.getColumnModel().getColumn(cell.getColumn()).getHeaderValue();
    }

    private CellPosition cellAt(Point p) {

        int row = -1;
        int col = header.columnAtPoint(p);

        if (col >= 0)
            return new CellPosition(row, col);
        return null;
    }


    public boolean acceptsValue(Object value) {
        return true;
    }

    private boolean isResizable(int column) {

        // Column 0 is never resizable, and every other column defers to the panel's
        // isRowSelectable with the column index.
        if (column <= 0)
            return false;

        return table.isRowSelectable(column);
    }

}
