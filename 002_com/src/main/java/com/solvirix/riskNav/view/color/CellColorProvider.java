/*
 * Builds the CellStyle for each header cell of the portfolio's pivot table. getCellStyle reads the
 * header member at the given row in header column `column`, resets the one shared style and hands
 * it to a helper chosen by the member's depth: depth 0 goes to header styling, depth 1 to
 * value-cell styling and depth 2 to bar styling. Styling happens only while BaseCellRenderer flag
 * Y is set; otherwise the style is returned without being reset. The same CellStyle object is
 * returned on every call, so each result must be used before the next call overwrites it.
 */
package com.solvirix.riskNav.view.color;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.CellStyle;
import com.solvirix.pivot.view.CellStyleProvider;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;

/**
 * Class to color headers.
 *
 * Implements the CellStyleProvider interface and sets colors for the
 * header rows and columns based on their levels.
 */
public class CellColorProvider implements CellStyleProvider {

    private PivotTable table = null;

    private final Portfolio portfolio;

    /**
     * Single mutable style reused across calls; release sets it to null.
     */
    private CellStyle style = null;

    /**
     * No shown code changes this, so every header lookup reads header column 0.
     */
    int column = 0;

    public CellColorProvider(Portfolio portfolio) {
        this.portfolio = portfolio;
        style = new CellStyle();
    }

    public CellStyle getCellStyle(int row, int col, boolean selected) {
        MyMember m = null;
        // the portfolio's table is read once painted: it is being built when this provider is made
        table = portfolio.getPivotTable();

        Object ob = table.getHeaderModel().getValueAt(row, column);
        // With flag Y set, a value that is not a MyMember leaves m null, so that cell gets only
        // the reset style.
        if (!BaseCellRenderer.isFlagY() || ob instanceof MyMember) {
            m = (MyMember) ob;
        }

        if (BaseCellRenderer.isFlagY()) {
            style.reset();
            if (m != null) {
                // This local shadows the style field. The row axis value at index 1 selects the
                // colours by its sign: for example, -3 picks the negative backgrounds and 0 or 5
                // picks the positive ones.
                int style = table.getModel().getRowAxis().getCellValue(row, column, 1);
                if (m.getDepth() == 0) {
                    setHeaderStyle(row, selected);
                } else if (m.getDepth() == 1) {
                    setValueCellStyle(row, selected, style);
                } else if (m.getDepth() == 2) {
                    setBarColor(selected, style);
                }
            }
        }

        return style;
    }

    /**
     * The background depends on the sign only when the cell is selected; an unselected bar always
     * gets the bar background.
     */
    private void setBarColor(boolean selected, int style) {
        if (!BaseCellRenderer.isFlagY()) {
            this.style.setBackground(Color.BLACK);
            return;
        }
        this.style.setForeground(Color.BLACK);
        if (selected) {
            this.style.setBackground(style < 0 ? (RiskNavConstants.NEGATIVE_BACKGROUND) : (RiskNavConstants.POSITIVE_BACKGROUND));
        } else {
            this.style.setBackground(RiskNavConstants.BAR_BACKGROUND);
        }
    }

    /**
     * Closed members get the closed or light-header background and a grid colour, then return
     * before the sign colours. Opened members fall through to the sign-based background, which
     * AlertCellStyler may then adjust. Any other member state returns with only black text unless
     * flag X is set.
     */
    private void setValueCellStyle(int row, boolean selected, int style) {
        this.style.setForeground(Color.BLACK);

        boolean flag = BaseCellRenderer.isFlagX();
        AxisModelIf.MS colMS = table.getModel().getRowAxis().getMemberState(row, column);

        boolean multiseries = false;
        boolean singleseries = false;

        switch (colMS) {
            case CLOSED:
                multiseries = true;
                break;
            case OPENED:
                singleseries = true;
                break;
            default:
                if (!flag) {
                    return;
                }
        }

        // Closed members only get a background and the grid color
        if (flag || multiseries) {
            if (flag ? (multiseries || singleseries) : selected) {
                this.style.setBackground(RiskNavConstants.LIGHT_HEADER_BACKGROUND);
                if (flag) {
                    this.style.setBackground(RiskNavConstants.CLOSED_BACKGROUND);
                }
            } else {
                this.style.setBackground(RiskNavConstants.CLOSED_BACKGROUND);
            }
            this.style.setGridColor("#dddddd");
            if (!flag) {
                return;
            }
        }

        if (selected) {
            this.style.setBackground(style < 0 ? (RiskNavConstants.NEGATIVE_SELECTED_BACKGROUND) : (RiskNavConstants.POSITIVE_SELECTED_BACKGROUND));
            if (flag) {
                this.style.setBackground(style < 0 ? (RiskNavConstants.NEGATIVE_BACKGROUND) : (RiskNavConstants.POSITIVE_BACKGROUND));
            }
        } else {
            this.style.setBackground(style < 0 ? (RiskNavConstants.NEGATIVE_BACKGROUND) : (RiskNavConstants.POSITIVE_BACKGROUND));
        }

        // Runs after the sign colour so that AlertCellStyler's background can take precedence.
        AlertCellStyler.applyBackground(this.style, style);
        this.style.setFont(MenuItemFactory.fontSource.getFont());
    }

    /**
     * A value row gets white text on the dark background, and no grid colour. Any other row gets
     * black text and a grid colour, with the dark and light backgrounds swapped by selection.
     */
    private void setHeaderStyle(int row, boolean selected) {

        if (!BaseCellRenderer.isFlagY()) {
            if (column != 0) {
                this.style.setBackground(RiskNavConstants.DARK_HEADER_BACKGROUND);
            }
            this.style.setBackground(RiskNavConstants.LIGHT_HEADER_BACKGROUND);
            this.style.setForeground(Color.BLACK);
            this.style.setGridColor("#dddddd");
            return;
        }

        // A value row has only depth 0 members in the preceding header columns
        boolean isValueRow = true;
        if (column > 0) {
            // Once a member deeper than 0 is found, isValueRow stays false for the rest of the
            // scan. With column 0 the loop does not run and the row counts as a value row.
            for (int k = 0; k < column; k++) {
                if (isValueRow) {
                    MyMember m = (MyMember) table.getHeaderModel().getValueAt(row, k);
                    isValueRow = m.getDepth() == 0;
                }
            }
        }

        if (isValueRow) {
            this.style.setForeground(Color.WHITE);
            if (selected) {
                this.style.setBackground(RiskNavConstants.DARK_HEADER_SELECTED_BACKGROUND);
            } else {
                this.style.setBackground(RiskNavConstants.DARK_HEADER_BACKGROUND);
            }
            return;
        }

        if (selected) {
            this.style.setBackground(RiskNavConstants.DARK_HEADER_BACKGROUND);
        } else {
            this.style.setBackground(RiskNavConstants.LIGHT_HEADER_BACKGROUND);
        }
        this.style.setForeground(Color.BLACK);
        this.style.setGridColor("#dddddd");
    }

    public int getColumnSpan() {
        return 0;
    }

    /**
     * After release the provider cannot be used again; getCellStyle would hit the null style.
     */
    public void release() {
        table = null;
        style = null;
    }
}
