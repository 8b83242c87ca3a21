package com.solvirix.riskNav;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/** Handler of confirmation or cancellation of edits in a {@link ContractCellEditor} */
class CellEditorHandler implements CellEditorListener {
	final ContractCellEditor owner;
	/** @param owner The enclosing {@link ContractCellEditor} */
	CellEditorHandler(ContractCellEditor owner) { this.owner = owner; }
	/** {@inheritDoc} Updates the edited row in the model, then schedules the move to the next row. */
	@Override public void editingStopped(ChangeEvent e) {
		// Without a context or an OLAP model the edit event is dropped.
		OlapModel olap = currentModel();
		if (olap == null)
			return;
		// The row committed to the model is the one the editor recorded in selectedRow when
		// editing began.
		olap.updateRow(olap.getPivotModel().getRowAxis().getMembers(owner.selectedRow));
		// The move to the next row is posted rather than done inline, so it happens after this
		// stop event finishes, on the editor's tab.
		Messages.runLater(() -> moveToNextRow(owner), ContractCellEditor.getTabId(owner));
	}
	/** {@inheritDoc} Cancels the pending edit. */
	@Override public void editingCanceled(ChangeEvent e) {
		OlapModel olap = currentModel();
		if (olap == null)
			return;
		olap.cancelEdit();
	}
	/** The current {@link OlapModel} resolved through the editor's
	 * {@link RiskNavContext}. */
	private OlapModel currentModel() {
		RiskNavContext ctx = owner.context;
		return ctx == null ? null : ctx.getOlapModel();
	}
	/** Move editing to the next row. */
	private static void moveToNextRow(ContractCellEditor o) {
		ContractCellEditor.moveToNextRow(o);
	}
}
