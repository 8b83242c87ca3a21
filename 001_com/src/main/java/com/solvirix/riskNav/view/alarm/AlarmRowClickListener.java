/*
 * Edits the rule rows of the alarm the panel shows; clicks do nothing while the panel holds no
 * alarm.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AlarmRowClickListener extends MouseAdapter
{
	final AlarmPanel owner;
	
	AlarmRowClickListener(AlarmPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent event)
	{
		if (owner.getAlarmOf(owner) != null)
		{
			Point p = event.getPoint();
			int realColumn = owner.getTable(owner).convertColumnIndexToModel(owner.getTable(owner).columnAtPoint(p));
			int row = owner.getTable(owner).rowAtPoint(p);
			// Example: with 3 rows, a click in model column 5 of row 2 adds missing measures and
			// reports row 3 as inserted.
			if (realColumn == 5 && row == owner.getTableModel(owner).getRowCount() - 1)
			{
				owner.addMissingMeasures();
				owner.getTableModel(owner).fireTableRowsInserted(row + 1, row + 1);
				return;
			}
			// Column 0 deletes the clicked rule, but never the last remaining row.
			if (realColumn == 0 && owner.getTableModel(owner).getRowCount() > 1)
			{
				owner.getAlarmOf(owner).removeRuleAt(row);
				owner.getTableModel(owner).fireTableRowsDeleted(row, row);
			}
		}
	}
}
