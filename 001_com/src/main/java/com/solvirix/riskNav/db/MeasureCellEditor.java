/*
 * Editor registered for the ConId measure that shows a member's caption in one reused text field.
 * It reports a null value and returns false from stopCellEditing. It ignores listeners and accepts
 * every cell and event.
 */
package com.solvirix.riskNav.db;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

import com.solvirix.pivot.olap.mondrian.MondrianMember;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.pivot.util.PivotCellEditor;

/** Plain text field editor showing the member's caption. */
final class MeasureCellEditor implements PivotCellEditor {

	/**
	 * Created lazily on the first request and then reused for every later cell.
	 */
	private JTextField editorField = null;

	@Override
	public boolean stopCellEditing() {
		return false;
	}

	@Override
	public boolean shouldSelectCell(EventObject event) {
		return false;
	}

	@Override
	public void removeCellEditorListener(CellEditorListener editorListener) {
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

	@Override
	public void cancelCellEditing() {
	}

	@Override
	public void addCellEditorListener(CellEditorListener editorListener) {
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// A missing field is created in any mode. In run mode 0 the cell value is tested. Otherwise the
		// field itself is tested.
		int condition = Portfolio.getRunMode();
		Object obj = editorField;
		if (condition == 0) {
			if (obj == null) {
				editorField = new JTextField();
			}
			obj = value;
		}
		if (editorField == null) {
			editorField = new JTextField();
		}
		// Only in run mode 0 can obj be a member; otherwise it holds the field, or null on the
		// first call, so the text is cleared.
		if (obj instanceof MondrianMember) {
			// The cast uses value, which is the same object as obj whenever obj came from the
			// cell.
			editorField.setText(((MondrianMember) value).getCaption());
			if (condition != 0) {
				editorField.setText(null);
			}
		} else {
			editorField.setText(null);
		}
		// The same field instance is returned for every call, so its text reflects only the latest
		// cell requested.
		return editorField;
	}

	@Override
	public boolean canEdit(int row, int column, MemberRegistry registry) {
		return true;
	}

}
