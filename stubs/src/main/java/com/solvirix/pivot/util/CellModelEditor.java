/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellModelEditor, an editor that decides per cell whether it edits it and keeps a model of the edited cell (M) that the grid hands back after a refresh. */
package com.solvirix.pivot.util;

public interface CellModelEditor<M> {

	boolean canEditCell(int row, int column, CellSelection cell);

	M createCellModel();

	void applyCellModel(M model);
}
