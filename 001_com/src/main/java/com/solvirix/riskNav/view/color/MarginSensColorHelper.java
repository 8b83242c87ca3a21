/*
 * Overlays margin-sensitivity styling on a cell the styler has already painted, keyed by the
 * contract id of the row. A row counts only if its contract id is positive and not the invalid
 * marker. Marginable contracts get a foreground color. Their rank is written as text in the
 * size-change columns, or the cell is highlighted in unselected margin columns. Non-marginable
 * contracts that are selected and relevant get a background color instead. Column matching uses
 * measure indices cached by loadMeasureIndices, so those must be loaded against the styler's
 * current columns.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.CellPainter;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavContext;
import com.solvirix.riskNav.view.main.ContractFilter;
import com.solvirix.riskNav.view.main.MarginSensPanel;

public class MarginSensColorHelper {

    /**
     * Answers marginability, rank and relevance per contract; positionModel comes from the shared
     * context and supplies the position used for formatting.
     */
    private ContractFilter view;
    private ContractLookup positionModel;

    /**
     * Each index stays -1 until loadMeasureIndices fills it from the styler.
     */
    private int sizeChangeUpIndex = -1;
    private int sizeChangeDownIndex = -1;
    private int maintenanceUpIndex = -1;
    private int initialUpIndex = -1;
    private int maintenanceDownIndex = -1;
    private int initialDownIndex = -1;

    public MarginSensColorHelper(ContractFilter view) {
        this.view = view;
        positionModel = RiskNavContext.getInstance().getContractLookup();
    }

    protected void applyCellColor(int row, int column, boolean selected, CellPainter cellPainter, BaseCellStyler cellStyler) {
        int conid = cellStyler.getConid(row);
        if (isValidContract(conid)) {
            ContractID cid = new ContractID(conid);
            ContractPosition contractPosition = positionModel.getPosition(cid);

            if(view.isMarginable(cid)) {
                cellPainter.setForeground(RiskNavConstants.MARGINABLE_COLOR);

                // The rank must be non-null in the size-change columns, since it is unboxed there
                // for formatting or negation.
                Integer myRank = view.getRank(cid);
                // Converts the view column to a measure index so the comparisons below hold
                // wherever the columns are placed.
                int colIndex = cellStyler.getTable().getColumnModel().getMeasureIndex(column);
                if (colIndex == sizeChangeUpIndex) {
                    cellPainter.setText(formatValue(myRank, contractPosition));
                }
                else if (colIndex == sizeChangeDownIndex){
                    // For example, a rank of 3 is shown as -3 here.
                    cellPainter.setText(formatValue(-1 * myRank, contractPosition)); // shown negated in the size-change-down column
                }
                else if (isChangedOrSensitive(selected, colIndex)) {
                    cellPainter.setHighlighted(true);
                }
                // Returning here means a marginable contract never receives the relevance
                // background, even when selected.
                return;
            }

            if (selected) {
                if(view.isRelevant(cid)){
                    cellPainter.setBackground(RiskNavConstants.RELEVANT_COLOR);
                }
            }
        }
    }

    /**
     * Bond positions go through the bond formatter with face value and currency; a null position
     * or any other category uses the shared panel formatter.
     */
    protected String formatValue(Integer myRank, ContractPosition contractPosition) {
        if(contractPosition==null){
            return MarginSensPanel.formatter.format(myRank);
        }
        else if (contractPosition.getTabCategory()== RiskNavConstants.TabCategory.Bond) {
            return com.solvirix.riskNav.mondrian.BondValueFormat.format(new Double(myRank), new Double(contractPosition.getFaceValue().doubleValue()), contractPosition.getCurrency().toString());
        }
        else{
            return MarginSensPanel.formatter.format(myRank);
        }
    }

    /*
     * True for unselected cells in the maintenance and initial margin sensitivity columns.
     */
    protected boolean isChangedOrSensitive(boolean selected, int colIndex) {
        if(selected) {
            return false;
        }
        if(isMarginSensColumn(colIndex)) {
            return true;
        }
        return false;
    }

    protected boolean isMarginSensColumn(int colIndex) {
        int[] senseDeltaColumnsIndices = {maintenanceDownIndex, initialDownIndex, maintenanceUpIndex, initialUpIndex};
        for(int i:senseDeltaColumnsIndices) {
            if(colIndex == i) {
                return true;
            }
        }
        return false;
    }

    protected boolean isValidContract(int conid) {
        // For example, 0 and -5 are rejected before the invalid-marker comparison is made.
        return (conid <= 0) ? false : conid != ContractID.INVALID_CONID.getConid();
    }

    /**
     * Called from the scheme's refreshColors, after the superclass refresh, so the indices track
     * the current column layout.
     */
    protected void loadMeasureIndices(BaseCellStyler cellStyler) {
        sizeChangeDownIndex = cellStyler.indexOf(RiskMeasure.MarginSensSizeChangeDown);
        initialDownIndex = cellStyler.indexOf(RiskMeasure.MarginSensInitialDown);
        maintenanceDownIndex = cellStyler.indexOf(RiskMeasure.MarginSensMaintenanceDown);

        sizeChangeUpIndex = cellStyler.indexOf(RiskMeasure.MarginSensSizeChangeUp);
        initialUpIndex = cellStyler.indexOf(RiskMeasure.MarginSensInitialUp);
        maintenanceUpIndex = cellStyler.indexOf(RiskMeasure.MarginSensMaintenanceUp);
    }
}
