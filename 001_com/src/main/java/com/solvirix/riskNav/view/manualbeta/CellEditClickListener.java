/*
 * Starts editing a clicked scenario table cell only when the secondary flag is nonzero and the
 * scenario model reports that cell as a placeholder.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CellEditClickListener extends MouseAdapter {
	final ScenarioTable owner;

	CellEditClickListener(ScenarioTable st) {
		owner = st;
	}

	@Override
	public void mouseClicked( MouseEvent e) {
		final Point point = e.getPoint();
		final int iRow = owner.rowAtPoint( point);
		final int flag = AccordionPanel.getSecondaryFlag();
		final int iCol = owner.columnAtPoint( point);
		final boolean isEditableRow = owner.getScenarioModel().isPlaceholderCell( iRow, iCol);
		if (flag != 0 && isEditableRow) {
			owner.editCellAt( iRow, iCol);
		}
	}
}
