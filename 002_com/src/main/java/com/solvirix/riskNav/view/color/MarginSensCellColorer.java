/*
 * Restricts alert styling to margin sensitivity measure cells and adds contract-edit cues through
 * a MarginSensCellPainter. styleCell first applies the base AlertCellStyler styling and then lets
 * the painter adjust the same BranchFlags. Each refresh reloads the painter's measure indices
 * after the base refresh, so the painter's index comparisons follow the current table layout. Only
 * the first- and fifth-level predicates can return true; default colours are turned off.
 */
package com.solvirix.riskNav.view.color;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.pivot.view.BranchFlags;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.view.main.ContractFilter;

/**
 * Cell colorer for margin sensitivity columns.
 */
public class MarginSensCellColorer
    extends AlertCellStyler {

    private MarginSensCellPainter painter;

    public MarginSensCellColorer(Portfolio portfolio, ContractFilter wcb) {
        super(portfolio);
        // With flag X set the painter is built even when wcb is null; it then uses the shared
        // no-edit filter.
        if (BaseCellRenderer.isFlagX() || wcb != null) {
            // A null wcb falls back to the shared no-edit filter inside the painter.
            painter = new MarginSensCellPainter(wcb);
        }
    }

    @Override
    public void styleCell(int x, int y, boolean sel, BranchFlags style) {
        super.styleCell(x, y, sel, style);
        // When flag X is set, the constructor has always built a painter, so this call has a
        // painter to use.
        if (BaseCellRenderer.isFlagX() || painter != null) {
            painter.applyMarginHighlight(x, y, sel, style, this);
        }
    }

    @Override
    protected boolean isFirstLevel(int level) {
        // Without flag X only level 1 qualifies; with it, any odd level does (for example, level 3
        // is true and level 4 is false).
        if (!BaseCellRenderer.isFlagX())
            return level == 1;
        return (level & 1) != 0;
    }

    @Override
    protected boolean isSecondLevel(int level) {
        return false;
    }

    @Override
    protected boolean isThirdOrFourthLevel(int level) {
        return false;
    }

    @Override
    protected boolean isFifthLevel(int level) {
        // With flag X this accepts the same odd levels as isFirstLevel; without it, only level 2
        // qualifies.
        if (!BaseCellRenderer.isFlagX())
            return level == 2;
        return (level & 1) != 0;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // This runs only when a painter exists; the measure indices are reloaded
        // after every base refresh.
        if (painter != null) {
            painter.loadMeasureIndices(this);
        }
    }

    @Override
    protected boolean isCellEligible(PivotCell cell) {
        MyMember measure = cell.getMeasure();
        // A null measure is rejected here before measure.toString() is reached.
        if (measure == null) {
            return false;
        }
        String measureUniqueName = measure.toString();

        // Without flag Y only the size-change-up measure is eligible.
        if (!BaseCellRenderer.isFlagY()) {
            return RiskMeasure.MarginSensSizeChangeUp.getBasicOlapMeasure(false).equals(measureUniqueName);
        }
        // The value-change-buy measure is accepted under both of its basic measure names, for the
        // false and the true argument.
        return RiskMeasure.MarginSensSizeChangeUp.getBasicOlapMeasure(false).equals(measureUniqueName)
            || RiskMeasure.MarginSensMaintenanceUp.getBasicOlapMeasure(false).equals(measureUniqueName)
            || RiskMeasure.MarginSensInitialUp.getBasicOlapMeasure(false).equals(measureUniqueName)
            || RiskMeasure.MarginSensValueChangeBuy.getBasicOlapMeasure(false).equals(measureUniqueName)
            || RiskMeasure.MarginSensValueChangeBuy.getBasicOlapMeasure(true).equals(measureUniqueName);
    }

    @Override
    protected boolean usesDefaultColors() {
        return false;
    }
}
