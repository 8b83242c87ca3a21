/*
 * Reacts to query events for an OlapModel and runs delayed work on its pivot table. scheduleReset
 * saves a reset key on the current report and, after the refresh delay, runs the model's pending
 * task if it still carries the same timestamp. onReportReset clears sorting, reloads once a
 * scheduled reset is accepted by the report, and drops a matching pending task. captureEditor
 * saves an active contract cell editor's state, and scheduleApply later reopens that cell,
 * restores the state and selects any rows queued in pendingMembers. Pending tasks are cleared only
 * by compareAndSet, so a task stored meanwhile is kept.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.query.QueryListener;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.ContractCellEditor;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.SortSpec;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.CellEditor;

class ReportEventListener implements QueryListener {
/** holds members that we need to select  */
private final AtomicReference<List<MyMember>> pendingMembers;

/** Pending request to select a measure/contract */
private MeasureSelection pendingRequest;

/**
 * scheduleReset sets this and onReportReset consumes it, so each scheduled reset reloads at most
 * once, and only when the report's resetQuery returns true.
 */
private boolean needsReset;

final OlapModel owner;

ReportEventListener(OlapModel olapModel) {
	super();
	this.owner = olapModel;
	pendingMembers= new AtomicReference<>();
	needsReset=false;
}

public void scheduleReset(long timestamp, String reportKey) {
	if (OlapModel.getReport(owner)!=null) {
		OlapModel.getReport(owner).setResetKey(reportKey);
		OlapModel.getReportStore(owner).update(OlapModel.getReport(owner));
		//wait, then run the pending task
		Messages.runLater(() -> applyIfCurrent(timestamp), OlapModel.getRefreshDelay(owner).longValue());
	}
	// This is set even when there is no report, so a later onReportReset with a report present can
	// still reload.
	needsReset=true; //the report itself is reset in onReportReset
}

/**
 * Resets the sorting and, if requested, the report; then drops the pending
 * task if it belongs to the given timestamp.
 * @param timestamp
 * @param reportKey
 * @param name
 */
public void onReportReset(long timestamp, String reportKey, String name) {
	LogWriter.Debug(this, timestamp, name);
	final Report rep= OlapModel.getReport(owner);
	Object tmp;
	if (rep!=null) {
		boolean resetSort;
		// Both null and SortSpec.EMPTY mean unsorted, and EMPTY is matched by identity.
		resetSort= null!=rep.getSortState() && rep.getSortState() != SortSpec.EMPTY;
		if (resetSort) {
			LogWriter.Debug(this, "Reset sorting", rep.getSortState().getMeasure());
			rep.resetAxis();
		}
		// resetQuery runs on every call that has a report, and the && leaves needsReset set when
		// it returns false.
		if (rep.resetQuery() && needsReset) {
			needsReset=false;
			LogWriter.Info(this, "Reset report", rep.getTabCategory(), rep.getReportKey());
			RiskCacheManager.getInstance().forceFullRefresh(owner.getDataSource());
			owner.reload();
		}
		tmp=OlapModel.getPendingTask(owner).get();
	} else {
		tmp=OlapModel.getPendingTask(owner).get();
	}
	TimedTask lst= (TimedTask)tmp;
	if (lst==null) {
		return;
	}
	// Only a task with this exact timestamp is dropped, so a task registered later with a
	// different time survives.
	if (lst.getTime()==timestamp) {
		OlapModel.getPendingTask(owner).compareAndSet(lst, null);
	}
}


/**
 * Captures the selection of the active contract cell editor
 * @param timestamp
 * @param reportKey
 */
public void captureEditor(long timestamp, String reportKey) {
	// When there is no data source, pivot table or contract editor, this returns without touching
	// pendingRequest, so an earlier capture can still be applied.
	final Portfolio source = owner.getDataSource();
	final PivotTable table  = source==null ? null : source.getPivotTable();
	if (table==null) {
		return;
	} 
	CellEditor editor = table.getView().getCurrentEditor();
	if (!(editor instanceof ContractCellEditor)) {
		return;
	}
	pendingRequest= ((ContractCellEditor)editor).buildEditorModel();
}


public void scheduleApply(long timestamp, String reportKey) {
		// The request is read now and captured by the delayed call, so a later capture does not
		// change what this call applies; nothing is scheduled when no request is pending.
		final MeasureSelection request = pendingRequest;
		if (request!=null) {
			Messages.runLater(()-> applyNow(request), OlapModel.getRefreshDelay(owner).longValue());
		}
}

private void applyRequest(MeasureSelection request) {
	//now apply request
	selectCell(request);
	//select the members queued while the request was pending
	final List<MyMember> mbs = pendingMembers.getAndSet(null);
	if (mbs!=null) {
		selectMembers(mbs);
	}
}


private void selectCell(MeasureSelection request) {
	if (request==null) {
		return;
	}
	final PivotTable table= owner.getPivotTable();
	if (table==null) {
		return;
	} 
	PivotModel mdl= table.getModel();
	MyResult res= mdl.getResult();
	// The row comes from matching the request's members, and the column from the measure's index
	// in the result mapped to a view column; if either is missing, pendingRequest is cleared, but
	// an editor that is not a contract editor leaves it set.
	int posX= OlapModel.findRow(owner, mdl, request.getMembers());
	if (posX < 0) {
		pendingRequest=null;
		return;
	}
	int posY= DbUtils.findMeasureIndex(res, request.getMeasure().getBasicAndHandlingNaNOlapMeasures());
	posY= mdl.toViewColumn(posY);
	if (posY < 0 ) {
		pendingRequest=null;
		return;
	}
	final PivotView tbl = table.getView();
	final CellEditor editor= tbl.getEditorAt(posX, posY);
	if (!(editor instanceof ContractCellEditor)) {
		return;
	}
	final ContractCellEditor cellEditor=(ContractCellEditor) editor;
	// The editor is refreshed and its cell put into edit mode before the saved model is pushed
	// into it.
	cellEditor.requestRefresh();
	table.selectRow(posX);
	tbl.editCellAt(posX, posY);
	cellEditor.applyEditorModel(request);
	pendingRequest=null;
}

private void selectMembers(List<MyMember> mbs) {
	final PivotTable table= owner.getPivotTable();
	PivotModel mdl= table==null ? null : table.getModel();
	// findRow is called even with a null model, and the null table check only comes after a row
	// was found.
	final int posX= OlapModel.findRow(owner, mdl, mbs);
	if (0<=posX) {
		if (table==null) {
			return;
		}
		table.selectRow(posX);
	}
}

private void applyNow(MeasureSelection request) {
	applyRequest(request);
}

	/**
	 * Without a context nothing happens, not even hiding the busy indicator; otherwise a pending
	 * task with this timestamp is run after the context's task delay and cleared unless another
	 * task replaced it.
	 */
	private void applyIfCurrent(long timestamp) {
		RiskNavContext ctx = owner.getContext();
		if (ctx == null) {
			return;
		}
		ctx.hideBusy();
		TimedTask lst= OlapModel.getPendingTask(owner).get();
		if (null==lst) {
			return;
		}
		if (lst.getTime()==timestamp) {
			Messages.runLater(lst.getTask(), ctx.getTaskDelay().longValue());
			OlapModel.getPendingTask(owner).compareAndSet(lst, null);
		}
	}

	static AtomicReference getPendingMembers(ReportEventListener listener) {
		return listener.pendingMembers;
	}

	/**
	 * Returns the request it stored, so the call can be used inline.
	 */
	static MeasureSelection setPendingRequest(ReportEventListener listener, MeasureSelection request) {
		listener.pendingRequest = request;
		return request;
	}

}
