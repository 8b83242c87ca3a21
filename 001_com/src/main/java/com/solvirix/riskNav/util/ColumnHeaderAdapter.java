/*
 * Presents the panel's table header to the hover-tracking framework as a grid with a single header
 * row. Points map to header columns, and the row is always -1. Cell rectangles are the header
 * rectangles for the column. Cell names come from the panel's measure for the column, and labels
 * come from the panel's getRowLabel. Repaints and the host component both go to the panel.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.view.CellHoverSource;
import com.solvirix.pivot.view.CellPosition;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;

/**
 * Adapter for column headers, for position insert panel.
 */
class ColumnHeaderAdapter implements CellHoverSource {
    private final JTableHeader header;
    private final PositionInsertPanel table;

    public ColumnHeaderAdapter(PositionInsertPanel table, JTableHeader header) {
        this.header = header;
        this.table = table;
    }

    public int columnAtPoint(Point p) {
        return header.columnAtPoint(p);
    }

    public int rowAtPoint(Point p) {
        // There is no table row here, so every point reports row -1, the same row that cellAt in
        // the mouse handler uses.
        return -1;
    }

    public PivotModel getModel() {
        // The model is looked up through the panel's context on each call, so it follows whatever
        // pivot table the context holds at that moment.
        return PositionInsertPanel.getContext(table).getPivotTable().getModel();
    }

    public List<CellPosition> getHighlightedCells(CellPosition cell) {
        return Collections.singletonList(cell);
    }

    public Rectangle getCellRect(int row, int col) {
        // The row argument is ignored, and the rectangle is always the whole header cell of the
        // column.
        return header.getHeaderRect(col);
    }

    public void repaint() {
        table.repaint();
    }

    public JComponent getComponent() {
        return table;
    }

    public String getCellName(CellPosition cell) {
        if (cell == null)
            return "";
        // Returns an empty string when there is no cell or the panel has no measure for the
        // column. Otherwise it returns the measure's basic OLAP name, which depends on whether
        // pivot mode is on.
        RiskMeasure measure = table.getMeasure(cell.getColumn());

        if (measure == null)
            return "";

        return measure.getBasicOlapMeasure(table.isPivotEnabled());
    }

    public String getCellLabel(CellPosition cell) {
        if (cell != null) {
            return table.getRowLabel(cell.getColumn());
        }
        return "";
    }

    public int getRowOffset() {
        return 0;
    }

}
