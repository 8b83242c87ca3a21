/*
 * Drives a pivot table tab that holds a VAR report, acting only while the tab's category is VAR
 * and its current report is a VarCubeReport. getVarReport makes that check, and each override
 * relies on it. reset and applyColors change the pivot table only in that case, and needsRefresh
 * keeps the report's var id in step with the on-demand VAR panel's parameters. The tab's color
 * provider is released in dispose.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.risknav.var.VarRequestParams;
import com.ib.risknav.var.VarRequestParams.CalcMode;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.query.Query;
import com.solvirix.pivot.view.CellColorer;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.color.CellColorProvider;
import com.solvirix.riskNav.view.main.OnDemandVarPanel;

public class VarPivotTab extends BaseTab {

    public VarPivotTab(OlapModel olapModel) {
        super(olapModel);
    }

    /**
     * Returns null when either check fails, so callers read null as nothing to do.
     */
    public VarCubeReport getVarReport() {
        Report curReport = getReport();

        if (getTabCategory() == RiskNavConstants.TabCategory.VAR && curReport instanceof VarCubeReport)
            return (VarCubeReport) curReport;
        return null;
    }

    @Override
    public void reset() {
        VarCubeReport report = getVarReport();
        if (report != null) {
            PivotTable pivotTable = getPivotTable();
            if (pivotTable != null) {
                pivotTable.setSelectedCell(null);
                // A null selected cell and row -1 together leave nothing selected before the query
                // and view are cleared.
                pivotTable.setSelectedRow(-1);
                pivotTable.setQuery((Query) null);
                pivotTable.setView(null); // the rows a profile's position filter showed
                pivotTable.setFormat(getFormat().getDefaultFormat());
                pivotTable.setCellColorer((CellColorer) null);
            }
        }
    }

    @Override
    public void applyColors() {
        PivotTable pivotTable = getPivotTable();
        if (pivotTable != null) {
            VarCubeReport report = getVarReport();
            if (report != null) {
                pivotTable.setCellColorer(getColorHelper());
            } else {
                pivotTable.setCellColorer((CellColorer) null);
            }
        }
    }

    private CellColorProvider colorHelper;
    /**
     * The provider is built for whatever getTab returns at the first call, and after dispose nulls
     * the field a later call builds a fresh one.
     */
    private CellColorProvider getColorHelper() {
        // Created lazily on first use
        if (colorHelper == null)
            colorHelper = new CellColorProvider(getTab());
        return colorHelper;
    }

    @Override
    public boolean needsRefresh() {
        VarCubeReport report = getVarReport();
        if (report == null)
            // The current report is not a VAR report, so no refresh is
            // needed.
            return false;

        RiskNavContext context = getSession();
        // Only a RiskNavFrame session exposes the main view; with any other context the panel
        // stays null and the method returns false.
        RiskNavFrame ctx = context instanceof RiskNavFrame ? (RiskNavFrame) context : null;

        OnDemandVarPanel onDemandVarPanel = null;
        if (ctx != null)
            onDemandVarPanel = ctx.getMainView().getOnDemandVarPanel();
        
        // Get the current OnDemandVar Panel
        if (onDemandVarPanel != null && getTabCategory() == RiskNavConstants.TabCategory.VAR) {
            VarRequestParams params = onDemandVarPanel.getParams();
            // Missing params or PreCalc mode yield false, and any other mode returns true even
            // when the ids already match. For example, panel id 7 and report id 3 sets the report
            // to 7, rebuilds its filter query and returns true; the next call sees 7 on both sides
            // and returns true without a rebuild.
            if (params != null && params.getCalcMode() != VarRequestParams.CalcMode.PreCalc) {
                if (report.getVarId() != params.getId()) {
                    // The current OnDemandVar Panel's Id is different from the
                    // VarReport's Id, so apply the change.
                    report.setVarId(params.getId());
                    report.updateFilterQuery();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The null check lets dispose run more than once, and the superclass is disposed before
        // the provider is released.
        if (colorHelper != null) {
            // Release the color provider
            colorHelper.release();
            colorHelper = null;
        }
    }
}
