/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellModelEditor, an editor that decides per cell whether it edits it and keeps a model of the edited cell. */
package com.solvirix.pivot.util;

public interface CellModelEditor {

	boolean canEditCell(int row, int column, CellSelection cell);

	Object createCellModel();
}
