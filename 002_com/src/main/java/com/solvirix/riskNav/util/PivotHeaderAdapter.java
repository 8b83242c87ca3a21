/*
 * Connects a Swing table header and its owning PositionInsertPanel to the pivot library's
 * HeaderAdapter so the hover support can query columns, labels and geometry. Column lookups and
 * rectangles come from the header. The model, labels, repainting and the host component come from
 * the owner. The header is treated as one row: row lookups give -1 and each target spans only its
 * own column.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.view.CellPosition;
import com.solvirix.pivot.view.HeaderAdapter;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;

class PivotHeaderAdapter implements HeaderAdapter {

    private final JTableHeader header;
    private final PositionInsertPanel     owner;


    public PivotHeaderAdapter(PositionInsertPanel owner, final JTableHeader header) {
        this.header = header;
        this.owner = owner;
    }


    @Override
    public int columnAt(Point point) {
        return header.columnAtPoint(point);
    }


    @Override
    public int rowIndexAt(Point point) {
        // No row is ever resolved, so every point maps to -1.
        return -1;
    }


    @Override
    public PivotModel getModel() {
        return owner.getPivotModel();
    }


    @Override
    public List<CellPosition> columnsOf(CellPosition target) {
        return Collections.singletonList(target);
    }


    @Override
    public Rectangle headerRect(int row, int column) {
        return header.getHeaderRect(column);
    }


    @Override
    public void repaintHeader() {
        // Repaints the whole owner panel, not just the header.
        owner.repaint();
    }


    @Override
    public JComponent asComponent() {
        return owner;
    }


    @Override
    public String columnLabel(CellPosition target) {
        // A null target gives an empty label rather than null.
        if (target == null) {
            return "";
        }
        RiskMeasure measure = owner.getRiskMeasure(target.getColumn());
        // A column with no risk measure also gives an empty string.
        return measure == null ? "" : measure.getBasicOlapMeasure(owner.isPivotAllowed());
    }


    @Override
    public String plainHeaderText(CellPosition target) {
        // Turns the owner's HTML label into plain text. Each <br> first becomes a space, then any
        // other tag is removed. For example, "<html>Delta<br>Cash</html>" becomes "Delta Cash".
        return target == null ? "" : owner.getRowLabel(target.getColumn()).replace("<br>", " ").replaceAll("<[^>]*>", "");
    }


    @Override
    public int getHeaderIndent() {
        return 0;
    }
}
