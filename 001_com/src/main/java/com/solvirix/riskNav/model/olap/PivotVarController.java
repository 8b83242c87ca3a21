/*
 * Controls a pivot tab that, when the tab category is VAR and its report is a VarCubeReport,
 * colors the pivot table with a styler and keeps the report's VaR id in step with the on-demand
 * VaR panel. getVarReport is the common gate: every override first checks it and does nothing, or
 * clears the renderer or returns false, for other views. refreshView installs the styler,
 * resetTable clears the table's state, updateVarParams syncs and reloads the report, and dispose
 * releases the styler.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.risknav.var.VarRequestParams;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.pivot.view.CellRenderer;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.color.PivotCellStyler2;
import com.solvirix.riskNav.view.main.OnDemandVarPanel;

/**
 * Used in a report which is in the Var analysis. Applies proper color style to the pivot.
 */
public class PivotVarController extends BaseTab {

    /**
     * Built on first use by getColorModel and kept until dispose resets and clears it.
     */
    private PivotCellStyler2 colorModel;

    public PivotVarController(OlapModel model) {
        super(model);
    }

    /**
     * Returns null unless the tab category is VAR and the report is a VarCubeReport, so every
     * caller treats null as "not a VaR view".
     */
    public VarCubeReport getVarReport() {
        Report report = getReport();
        if (getTabCategory() == TabCategory.VAR && report instanceof VarCubeReport)
            return (VarCubeReport) report;
        return null;
    }

    @Override
    public void resetTable() {
        VarCubeReport report = getVarReport();
        if (report != null) {
            PivotTable table = getPivotTable();
            if (table != null) {
                table.setSelection(null);
                table.setSortColumn(-1);
                table.setQuery((PivotQuery) null);
                // Options go back to the helper's defaults, while the selection, query and
                // renderer are cleared to null.
                table.setOptions(getPivotHelper().getDefaultOptions());
                table.setCellRenderer((CellRenderer) null);
            }
        }
    }

    @Override
    public void refreshView() {
        PivotTable table = getPivotTable();
        if (table != null) {
            VarCubeReport report = getVarReport();
            if (report != null) {
                table.setCellRenderer(getColorModel());
                // The early return keeps the styler set just above from being overwritten by the
                // null renderer below, which is meant for non-VaR views.
                return;
            }
            table.setCellRenderer((CellRenderer) null);
        }
    }

    private PivotCellStyler2 getColorModel() {
        // The styler is created from the database on the first refresh of a VaR view and reused
        // after that.
        if (colorModel == null)
            colorModel = new PivotCellStyler2(getDatabase());
        return colorModel;
    }

    @Override
    public boolean updateVarParams() {
        VarCubeReport report = getVarReport();
        if (report == null)
            return false;

        RiskNavContext model = getModel();
        // Only a RiskNavFrame context gives access to the on-demand panel; with any other context
        // the method returns false.
        RiskNavFrame frame = model instanceof RiskNavFrame ? (RiskNavFrame) model : null;
        OnDemandVarPanel onDemandPanel = frame != null ? frame.getMainView().getOnDemandVarPanel() : null;
        if (onDemandPanel != null) {
            if (getTabCategory() == TabCategory.VAR) {
                VarRequestParams params = onDemandPanel.getRequestParams();
                // With no request selected in the panel, the report is left as it is and false is
                // returned.
                if (params == null)
                    return false;

                // For example, a report with id 3 and panel params with id 5 takes id 5 and
                // reloads; equal ids return true with no reload.
                if (report.getVarId() != params.getId()) {
                    report.setVarId(params.getId());
                    // the request differs from the report's - reload it
                    report.reload();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Once cleared, a later refreshView would build a new styler rather than reuse the reset
        // one.
        if (colorModel != null) {
            colorModel.reset();
            colorModel = null;
        }
    }

}
