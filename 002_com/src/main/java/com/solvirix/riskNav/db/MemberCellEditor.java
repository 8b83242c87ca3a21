/*
 * Cell editor that shows a cell value's display text in one reused text field. It never commits an
 * edit: stopCellEditing returns false, getCellEditorValue returns null, and listener registration
 * keeps nothing.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.mondrian.CellValue;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.pivot.util.PivotCellEditor;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/** Cell editor that shows the text of a cell value in a plain text field. */
final class MemberCellEditor implements PivotCellEditor {
	/**
	 * Created on the first call to getTableCellEditorComponent and reused for every later cell.
	 */
	private JTextField editorField = null;

	public boolean stopCellEditing() {
		return false;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	public void removeCellEditorListener(CellEditorListener l) {
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public Object getCellEditorValue() {
		return null;
	}

	public void cancelCellEditing() {
	}

	public void addCellEditorListener(CellEditorListener l) {
	}

	/**
	 * Returns the shared field, filled with the value's display text when the value is a
	 * CellValue.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		int[] u = Portfolio.sentinel();

		Object checked = editorField;
		if (u != null) {
			if (editorField == null) {
				editorField = new JTextField();
			}
			checked = value;
		}

		// When the sentinel is set, checked holds the incoming value, so the type test applies to
		// the cell value and not to the field.
		if (checked instanceof CellValue) {
			editorField.setText(((CellValue) value).getDisplayText());
			if (u == null) {
				editorField.setText(null);
			}
		} else {
			// Anything that is not a CellValue, including null, clears the field, so text from a
			// previously edited cell does not stay visible.
			editorField.setText(null);
		}
		return editorField;
	}

	public boolean isCellSelectable(int row, int column, PivotCell cell) {
		return true;
	}

}
