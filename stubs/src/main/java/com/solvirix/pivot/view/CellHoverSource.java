/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellHoverSource, what a hover tracker asks of the header it serves. */
package com.solvirix.pivot.view;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;

import com.solvirix.pivot.model.PivotModel;

public interface CellHoverSource {

	int columnAtPoint(Point p);

	int rowAtPoint(Point p);

	PivotModel getModel();

	/** The cells drawn as hovered when <code>cell</code> is. */
	List<CellPosition> getHighlightedCells(CellPosition cell);

	Rectangle getCellRect(int row, int col);

	void repaint();

	JComponent getComponent();

	String getCellName(CellPosition cell);

	/** The text the hover popup shows for the cell. */
	String getCellLabel(CellPosition cell);

	int getRowOffset();
}
