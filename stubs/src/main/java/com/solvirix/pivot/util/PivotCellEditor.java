/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotCellEditor, an editor the program plugs into the grid; it says which cells it edits. */
package com.solvirix.pivot.util;

import javax.swing.table.TableCellEditor;

import com.solvirix.pivot.view.View;

public interface PivotCellEditor extends TableCellEditor {

	default boolean canEdit(int row, int column, MemberRegistry registry) {
		return true;
	}

	default boolean isCellSelectable(int row, int column, PivotCell cell) {
		return true;
	}

	/** Whether the editor edits the cell at a view row and column of the grid. */
	default boolean accepts(View view, int row, int column) {
		int r = view.convertRowIndexToModel(row);
		int c = view.convertColumnIndexToModel(column);
		CellMapper cell = new CellMapper(view.getPivotModel(), r, c);
		return canEdit(r, c, cell) && isCellSelectable(r, c, cell);
	}
}
