/*
 * Builds a style for a pivot row from the row-header member held in header column valueColumn.
 * Depth 0 gets header colors, depth 1 is styled by its open/closed state, and depth 2 gets detail
 * colors; other depths or a non-member cell return an empty style. The single CellPainter is
 * cleared and reused on each call, so a returned style is overwritten by the next call. Both
 * fields are nulled by reset, so buildCellStyle must not run after it.
 */
package com.solvirix.riskNav.view.color;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.CellPainter;
import com.solvirix.pivot.view.CellRenderer;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;

public class PivotCellStyler2 implements CellRenderer {

    private CellPainter cellStyle = null;
    private PivotTable pivotTable = null;
    /**
     * Header column index used for member lookups and as the bound of the depth-0 scan.
     */
    int valueColumn = 0;


    public PivotCellStyler2(Portfolio pf) {
        super();
        pivotTable = pf.getPivotTable();
        cellStyle = new CellPainter();
    }

    @Override
    public CellPainter buildCellStyle(int row, int col, boolean selected) {
        MyMember member = null;

        // A header value that is not a MyMember leaves member null, so the cleared style is
        // returned.
        Object memberObj = pivotTable.getRowHeaderModel().getValueAt(row, valueColumn);
        if (memberObj instanceof MyMember) {
            member = (MyMember)memberObj;
        }
        // Clearing happens before the early return so that no style from a previous row leaks into
        // an empty cell.
        cellStyle.clear();

        if (member == null) {
            return cellStyle;
        }


        // This local shadows the field; its sign chooses negative or positive colors, while the
        // helper methods still read the field for header lookups.
        int valueColumn = pivotTable.getModel().getRowAxis().getValue(row, this.valueColumn, 1);
        if (member.getDepth() == 0) {
            applyBorder(row, selected);
        }

        else if (member.getDepth() == 1) {
            applyAxisStyle(row, selected, valueColumn);
        }

        else if (member.getDepth() == 2) {
            setTextColor(selected, valueColumn);
        }

        return cellStyle;
    }

    private void setTextColor(boolean selected, int column) {
        cellStyle.setForeground(Color.BLACK);
        if (selected) {
            // For example, a value of -2 on a selected row gives NEGATIVE_COLOR, and 0 gives
            // POSITIVE_COLOR.
            cellStyle.setBackground((column < 0) ? RiskNavConstants.NEGATIVE_COLOR : RiskNavConstants.POSITIVE_COLOR);
        } else {
            cellStyle.setBackground(RiskNavConstants.DETAIL_COLOR);
        }
    }

    private void applyAxisStyle(int row, boolean selected, int column) {
        cellStyle.setForeground(Color.BLACK);


        // Here valueColumn is the field, not the value passed in as column; states other than
        // CLOSED and OPENED leave only the black foreground.
        switch (pivotTable.getModel().getRowAxis().getMemberState(row, valueColumn)) {
            case CLOSED:
                if (selected) {
                    cellStyle.setBackground(RiskNavConstants.HEADER_COLOR);
                } else {
                    cellStyle.setBackground(RiskNavConstants.CLOSED_HEADER_COLOR);
                }
                cellStyle.setBorderColor("#dddddd");
                break;
            case OPENED:
                if (selected) {
                    cellStyle.setBackground(((column < 0) ? RiskNavConstants.SELECTED_NEGATIVE_COLOR : RiskNavConstants.SELECTED_POSITIVE_COLOR));
                } else {
                    cellStyle.setBackground((column < 0) ? RiskNavConstants.NEGATIVE_COLOR : RiskNavConstants.POSITIVE_COLOR);
                }
                // Non-negative values get the darker border.
                cellStyle.setBorderColor((column < 0) ? "#dddddd" : "#b3b3b3");
                cellStyle.setFont(FontMgr.FontType.BASE_BOLD.getFont());
                break;
            default:
                break;
        }
    }

    private void applyBorder(int row, boolean selected) {
        // true when every header member before the value column is at depth 0
        boolean firstLevelZero = true;
        // With valueColumn at 0 the loop never runs and firstLevelZero stays true, so every
        // depth-0 row gets the top-header colors.
        for (int i = 0; i < valueColumn ; ++i) {
            if (!firstLevelZero)
                break;

            // The cast expects every earlier header cell in the row to hold a MyMember.
            firstLevelZero = (((MyMember) pivotTable.getRowHeaderModel().getValueAt(row, i)).getDepth() == 0);
        }

        if (firstLevelZero) {
            cellStyle.setForeground(Color.WHITE);
            if (selected) {
                cellStyle.setBackground(RiskNavConstants.SELECTED_TOP_HEADER_COLOR);
            } else {
                cellStyle.setBackground(RiskNavConstants.TOP_HEADER_COLOR);
            }
            // Returning skips the black foreground and the border color set for the other depth-0
            // rows.
            return;
        } else if (selected) {
            cellStyle.setBackground(RiskNavConstants.TOP_HEADER_COLOR);
        } else {
            cellStyle.setBackground(RiskNavConstants.HEADER_COLOR);
        }

        cellStyle.setForeground(Color.BLACK);
        cellStyle.setBorderColor("#dddddd");
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void reset() {
        pivotTable = null;
        cellStyle = null;
    }
}
