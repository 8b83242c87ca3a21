/*
 * Runs the P&L tab, and acts only when the tab category is PnL and its report is a PnLReport;
 * every other case is a no-op. On reset it installs editable cells for size and average cost in
 * what-if reports, then clears the pivot table's selection and query and sets its formatters. It
 * keeps the report's underlying and the model's plot filter in sync both ways. setContract pushes
 * a chosen underlying into the report, and refreshView copies the report's underlying back to the
 * plot filter.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.CostBasisEditor;
import com.solvirix.riskNav.FieldEditor;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.color.ColorFormatter;

import javax.swing.JTextField;

public class PositionEditor extends BaseTab {

    public PositionEditor(OlapModel model) {
        super(model);
    }

    // returns null if no P&L summary report is visible
    public PnLReport getPnlReport() {
        Report report = getReport();
        if (getTabCategory() == TabCategory.PnL && report instanceof PnLReport)
            return (PnLReport) report;
        return null;
    }

    @Override
    public void resetTable() {
        PnLReport pnl = getPnlReport();
        if (pnl == null)
            return;

        // Editable cells are only hooked up for what-if reports; ordinary P&L reports stay
        // read-only.
        if (pnl.isWhatIf()) {
            // hook custom editors for measures
            LogWriter.Debug(this, new Object[]{"position editor", "SET"});
            JTextField size = new JTextField();
            size.setFont(FontType.BASE.getFont());
            getPivotTable().getCellEditors().setEditor("[Measures].[Size]", new FieldEditor(size, getSession()));
            // A fresh text field gives the cost-basis editor its own component instead of sharing
            // the size editor's.
            size = new JTextField();
            CostBasisEditor costBasis = new CostBasisEditor(size, getModel());
            // The same editor serves both variants of the average-cost measure (true and false),
            // so either column edits the same way.
            getPivotTable().getCellEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), costBasis);
            getPivotTable().getCellEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(false), costBasis);
        }
        getPivotTable().setSelectedCell(null);
        getPivotTable().setSelectedRow(-1);
        getPivotTable().setQuery((PivotQuery) null);
        getPivotTable().setCellFormatter(getPivotHelper().getCellFormatter());
        // The colour formatter is applied last, after the helper's formatter.
        getPivotTable().setCellFormatter(new ColorFormatter(getDatabase()));
    }

    @Override
    public void refreshView() {
        if (getPnlReport() != null)
            syncContract();
    }

    @Override
    public boolean updateVarParams() {
        // Reports pending variation work when the database state is dirty or has pending changes,
        // or when the model has changes; with no database or on a non-PnL tab it is always false.
        if (getDatabase() == null || getTabCategory() != TabCategory.PnL)
            return false;
        if (getDatabase().getState().isDirty())
            return true;
        if (getDatabase().getState().hasPendingChanges())
            return true;
        if (getModel().hasChanges())
            return true;
        return false;
    }

    public void setContract(Underlying underlying) {
        PnLReport pnl = getPnlReport();
        if (pnl == null)
            return;
        if (!Messages.isEqual(pnl.getUnderlyingIfSet(), underlying.getContractId())) {
            // The ALL underlying is stored as null, meaning no underlying filter; the row query
            // must be rebuilt before the query is refreshed.
            pnl.setUnderlying(underlying.isAll() ? null : underlying.getContractId());
            pnl.updateRowQuery();
            pnl.refreshQuery();

            // Skips the view refresh while the controller is already updating, to avoid a nested
            // refresh.
            if (!getReportView().getContainer().getController().isUpdating()) {
                getReportView().refresh();
            }
        }
    }

    private void syncContract() {
        PnLReport pnl = getPnlReport();
        if (pnl == null)
            return;
        ContractID id = pnl.getUnderlyingIfSet();
        TabModel plot = getModel().getPlotFilter();
        // Returns early when the plot filter already matches, so the filter is not set again
        // needlessly.
        if (Messages.isEqual(id, plot.getUnderlying().getContractId()))
            return;
        // Both a missing id and INVALID_CONID map to ALL; any other id is looked up in the
        // context's contract map.
        if (id == null || id.equals(ContractID.INVALID_CONID))
            plot.setUnderlying(Underlying.ALL);
        else 
            plot.setUnderlying(Messages.getContext().getContracts().get(id).toUnderlying());
    }

}
