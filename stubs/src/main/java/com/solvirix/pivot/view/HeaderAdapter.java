/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderAdapter, what a header mouse handler asks of the header it serves. */
package com.solvirix.pivot.view;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;

import com.solvirix.pivot.model.PivotModel;

public interface HeaderAdapter {

	int columnAt(Point point);

	int rowIndexAt(Point point);

	PivotModel getModel();

	List<CellPosition> columnsOf(CellPosition target);

	Rectangle headerRect(int row, int column);

	void repaintHeader();

	JComponent asComponent();

	String columnLabel(CellPosition target);

	String plainHeaderText(CellPosition target);

	int getHeaderIndent();
}
