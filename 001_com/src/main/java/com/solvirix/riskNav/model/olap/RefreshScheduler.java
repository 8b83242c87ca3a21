/*
 * Reacts to query events of a report's pivot table: it shows a status text and schedules a delayed
 * reset, rebuilds the report once when that reset arrives, and restores the UI after a flush.
 * Before a flush, syncEditor captures the active contract cell editor's model. onFlush then puts
 * that editor back on the same contract and measure cell and reselects a pending row. The
 * initialized flag connects scheduleRefresh to onReportReset. editorState and pendingMembers carry
 * data from the capture to the flush. Other classes in the package can seed both through the
 * static accessors.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.query.QueryListener;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.ContractCellEditor;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.util.Messages;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.CellEditor;

/**
 * Listens to the query events of the report's pivot table.
 * <p>
 * Schedules delayed report resets and, after a flush, restores the measure
 * cell editor that was active before and the selected row.
 */
class RefreshScheduler implements QueryListener {

    /**
     * Owning model; reached through OlapModel's static helpers for its report, notifier, refresh
     * delay and pending task.
     */
    final OlapModel report;
    /**
     * Members of a row to reselect; taken with getAndSet(null), so each stored list is applied at
     * most once.
     */
    private final AtomicReference<List<MyMember>> pendingMembers;
    /**
     * Set by scheduleRefresh and cleared by the first reset that rebuilds, so one schedule causes
     * at most one rebuild.
     */
    private boolean initialized;
    /**
     * Editor snapshot waiting for the next flush; cleared once it is applied or its cell can no
     * longer be found.
     */
    private MeasureSelection editorState;

    RefreshScheduler(OlapModel report) {
        this.report = report;
        this.pendingMembers = new AtomicReference<>();
        this.initialized = false;
    }

    // ===== Stabilization timer =====

    /**
     * Schedules a delayed reset task for the given time and marks the report
     * for a reset.
     */
    public void scheduleRefresh(long storeTimeMs, String reason) {
        // initialized is set even when there is no report, so a later reset can still rebuild if a
        // report appears in the meantime.
        if (OlapModel.getReport(report) != null) {
            OlapModel.getReport(report).setStatusText(reason);
            OlapModel.getReportNotifier(report).notifyChanged(OlapModel.getReport(report));
            final long token = storeTimeMs;
            // The store time goes into the task as its token, which onReportReset uses to match
            // the pending task.
            Messages.runLater(new ResetTask(this, token), OlapModel.getRefreshDelay(report).longValue());
        }
        initialized = true;
    }

    /**
     * Resets the report once after a scheduled refresh and drops the pending
     * task that belongs to the given time.
     */
    public void onReportReset(long storeTimeMs, String reportId, String watermark) {
        if (OlapModel.getReport(report) != null
                && OlapModel.getReport(report).isResettable()
                && initialized) {
            initialized = false;
            LogWriter.Info(this, new Object[]{"Reset report", OlapModel.getReport(report).getReportId(),
                    OlapModel.getReport(report).getTitle()});
            RiskCacheManager cache = RiskCacheManager.getInstance();
            // The cache is refreshed before rebuild so the rebuilt report reads fresh data.
            cache.forceFullRefresh(report.getPortfolio());
            report.rebuild();
        }
        TimedTask task = OlapModel.getPendingTask(report).get();
        if (task == null)
            return;
        // compareAndSet drops only the task with this exact time; a newer task stored in the
        // meantime stays pending.
        if (task.getTime() == storeTimeMs)
            OlapModel.getPendingTask(report).compareAndSet(task, null);
    }

    /**
     * Snapshots the active cell editor's value model so it can be restored
     * after the next flush.
     */
    public void syncEditor(long storeTimeMs, String watermark) {
        Portfolio portfolio = report.getPortfolio();
        PivotTable pt = (portfolio == null) ? null : portfolio.getPivotTable();
        if (pt == null) return;
        CellEditor editor = pt.getView().getActiveEditor();
        // Only contract cell editors are captured; any other editor leaves the previous snapshot
        // as it is.
        if (!(editor instanceof ContractCellEditor))
            return;
        editorState = ((ContractCellEditor<?>) editor).buildEditorModel();
    }

    /**
     * Restores the editor state and the selection after a flush.
     */
    public void onFlush(long storeTimeMs, String watermark) {
        flushPending();
    }

    // ===== Internal flush-time restore =====

    /** Restores editor state, then selection. */
    private void flushPending() {
        // Editor first, then members: both may select a row, and the pending members' row wins
        // because it is selected last.
        refreshEditorValue();
        List<MyMember> members = pendingMembers.getAndSet(null);
        if (members != null)
            applyMembers(members);
    }

    /** Restores the captured cell editor value. */
    private void refreshEditorValue() {
        if (editorState == null) return;
        PivotTable select = report.getPivotTable();
        if (select == null)
            return;
        PivotModel olap = select.getModel();
        MyResult result = olap.getResult();

        String contractId = editorState.getContractId();

        int row = OlapModel.findContractRow(report, olap, contractId);
        // Cell lost after the flush (contract row gone or measure column hidden): the snapshot is
        // discarded instead of retried.
        if (row < 0) {
            editorState = null;
            return;
        }

        RiskMeasure m = editorState.getMeasure();
        int column = DbUtils.findMeasureIndex(result, m.getBasicAndHandlingNaNOlapMeasures());
        int col = olap.getColumnIndex(column);
        if (col < 0) {
            editorState = null;
            return;
        }

        PivotView table = select.getView();
        CellEditor editor = table.getEditorAt(row, col);
        // A different editor type at that cell returns without clearing editorState, so the next
        // flush tries again.
        if (!(editor instanceof ContractCellEditor))
            return;
        ContractCellEditor<?> cmean = (ContractCellEditor<?>) editor;
        // Refresh, start editing, then apply the model: the captured values go into an editor that
        // is already active.
        cmean.requestRefresh();
        table.editCellAt(row, col);
        cmean.applyEditorModel(editorState);
        editorState = null;

        // Selects the edited row, though applyMembers may still move the selection afterwards.
        select.selectRow(row);
    }

    /** Selects the row of the given members, if it can be found. */
    private void applyMembers(List<MyMember> members) {
        PivotTable select = report.getPivotTable();
        PivotModel olap = (select == null) ? null : select.getModel();

        int rowModelixid = OlapModel.findMembersRow(report, olap, members);
        // A negative index means the members were not found, and the selection is left alone.
        if (0 <= rowModelixid) {
            if (select == null)
                return;
            select.selectRow(rowModelixid);
        }
    }

    static AtomicReference<List<MyMember>> getPendingMembers(RefreshScheduler scheduler) {
        return scheduler.pendingMembers;
    }

    /**
     * Returns the given state, which lets a caller chain the call.
     */
    static MeasureSelection setEditorState(RefreshScheduler scheduler, MeasureSelection state) {
        scheduler.editorState = state;
        return state;
    }

}
