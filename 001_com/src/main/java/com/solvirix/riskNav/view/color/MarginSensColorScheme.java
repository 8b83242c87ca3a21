/*
 * Styles margin-sensitivity pivot cells by painting the inherited base style first and then
 * letting a helper overlay contract-specific colors and text. The helper exists only when a
 * contract filter was supplied. refreshColors reloads the helper's cached measure indices after
 * the superclass refresh. The level hooks map level 1 to level-one styling and level 2 to
 * level-five styling, with no level-two, level-three/four or subtotal styling. isHighlighted flags
 * the "up" sensitivity measures and the value-change-buy measure.
 */
package com.solvirix.riskNav.view.color;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.pivot.view.CellPainter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.view.main.ContractFilter;

public class MarginSensColorScheme extends PivotCellStyler {

    private MarginSensColorHelper colorHelper;

    public MarginSensColorScheme(Portfolio pf, ContractFilter view) {
        super(pf);
        // A null view turns the overlay off; paintCell and refreshColors both check for this.
        colorHelper = (view != null) ? new MarginSensColorHelper(view) : null;
    }

    @Override
    public void paintCell(int row, int column, boolean selected, CellPainter cellPainter) {
        // The base paint runs first so the helper's foreground, text and background settings
        // override it.
        super.paintCell(row, column, selected, cellPainter);
        if (colorHelper != null) {
            colorHelper.applyCellColor(row, column, selected, cellPainter, this);
        }
    }

    @Override
    protected void refreshColors() {
        // The superclass refresh runs first, so the helper reads indices from the refreshed
        // columns.
        super.refreshColors();
        if (colorHelper != null) {
            colorHelper.loadMeasureIndices(this);
        }
    }

    @Override
    protected boolean isLevelOne(int level) {
        return level == 1;
    }

    @Override
    protected boolean isLevelTwo(int level) {
        return false;
    }

    @Override
    protected boolean isLevelThreeOrFour(int level) {
        return false;
    }

    @Override
    protected boolean isLevelFive(int level) {
        return level == 2;
    }

    @Override
    protected boolean isHighlighted(MemberRegistry baseCellStyle) {
        MyMember myMember = baseCellStyle.getMember();
        if (myMember == null) {
            return false;
        }
        String measureName = myMember.toString();
        // Compares the member's string form with basic OLAP measure names; value-change-buy is
        // matched with both flag values, the other measures only with false.
        return RiskMeasure.MarginSensSizeChangeUp.getBasicOlapMeasure(false).equals(measureName) ||
                RiskMeasure.MarginSensMaintenanceUp.getBasicOlapMeasure(false).equals(measureName) ||
                RiskMeasure.MarginSensInitialUp.getBasicOlapMeasure(false).equals(measureName) ||
                RiskMeasure.MarginSensValueChangeBuy.getBasicOlapMeasure(false).equals(measureName) ||
                RiskMeasure.MarginSensValueChangeBuy.getBasicOlapMeasure(true).equals(measureName);

    }

    @Override
    protected boolean isSubtotal() {
        return false;
    }

}
