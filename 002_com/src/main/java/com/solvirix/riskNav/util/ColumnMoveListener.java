/*
 * Keeps the owning panel's table model in step with the view by forwarding column drags from the
 * Swing column model; every other column-model notification is ignored.
 */
package com.solvirix.riskNav.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnMoveListener implements TableColumnModelListener {

	final PositionInsertPanel owner;

	ColumnMoveListener(PositionInsertPanel owner) {
		this.owner = owner;
	}


	@Override
	public void columnAdded(TableColumnModelEvent e) {
	}


	@Override
	public void columnRemoved(TableColumnModelEvent e) {
	}


	@Override
	public void columnMoved(TableColumnModelEvent e) {
		// Passes the event's from and to view indices unchanged. Swing's DefaultTableColumnModel
		// also fires columnMoved when both indices are equal, and those calls reach moveColumn as
		// well.
		PositionInsertPanel.tableModelOf(owner).moveColumn(e.getFromIndex(), e.getToIndex());
	}


	@Override
	public void columnMarginChanged(ChangeEvent e) {
	}


	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

}
