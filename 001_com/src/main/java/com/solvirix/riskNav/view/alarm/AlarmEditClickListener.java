/*
 * Turns a click on an alarm table row into an action on that row's AlarmGroup through the dialog's
 * alarm model. Column 0 toggles, 1 removes, 3 and 4 hedge or close positions, 5 and 6 edit or
 * remove the single order, and 7 and 8 edit or delete the option-portfolio query. The same row
 * index is used for the dialog's alarm list and for the table model, so both must list rows in the
 * same order.
 */
package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.PositionAlarm;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import riskenv.Directory;

/**
 * Handles clicks on an AlarmTableDialog's alarm table and picks the action by the column under the mouse.
 */
class AlarmEditClickListener extends MouseAdapter
{
	final AlarmTableDialog owner;
	AlarmEditClickListener(AlarmTableDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent event) 
	{
		Point p = event.getPoint();
		int row = AlarmTableDialog.getTable(owner).rowAtPoint(p);
		Object value = AlarmTableDialog.getAlarms(owner).get(row);
		// Rows that hold no AlarmGroup, and alarms without criteria, ignore clicks in every column.
		AlarmGroup alarm = value instanceof AlarmGroup ? (AlarmGroup)value : null;
		PositionAlarm conditions = alarm == null ? null : alarm.getCriteria();
		if (alarm != null && conditions != null)
		{
			switch(AlarmTableDialog.getTable(owner).columnAtPoint(p))
			{
				case 0:
					AlarmTableDialog.getAlarmModel(owner).toggleActive(alarm);
					break;

				case 1:
					AlarmTableDialog.getAlarmModel(owner).removeAlarm(alarm);
					break;

				case 3:
					// Hedging runs only when the column-2 value of the clicked row passes the
					// dialog's first filter; column 4 below uses the second filter the same way.
					if (!AlarmTableDialog.matchesFirstFilterOf(owner, AlarmTableDialog.getTableModel(owner).getValueAt(row, 2)))
						break;
					conditions.hedgePosition(AlarmTableDialog.getAlarmModel(owner));
					break;

				case 4:
					if (!AlarmTableDialog.matchesSecondFilterOf(owner, AlarmTableDialog.getTableModel(owner).getValueAt(row, 2)))
						break;
					conditions.closePositions(AlarmTableDialog.getAlarmModel(owner));
					break;

				case 7:
					if (AlarmTableDialog.isAlarmActiveOf(alarm))
					{
						AlarmTableDialog.getAlarmModel(owner).editOptionPortfolioQuery(alarm);
					} else
					{
						LogWriter.Warn(owner, new Object[] {
							"\"Edit Option Portfolio Query\" button was showed to user while the alarm had no associated OP query", alarm
						});
					}
					break;

				case 8:
					// Deletion also needs the user to confirm through the IA adapter; declining
					// does nothing and logs nothing.
					if (AlarmTableDialog.isAlarmActiveOf(alarm))
					{
						if (Directory.getInstance().getIaAdapter().confirmRiskNavDeleteOptionPortfolioQuery())
						{
							AlarmTableDialog.getAlarmModel(owner).deleteOptionPortfolioQuery(alarm);
						}
					} else
					{
						LogWriter.Warn(owner, new Object[] {
							"\"Delete Option Portfolio Button\" was showed to user while the alarm had no associated OP query", alarm
						});
					}
					break;

				case 5:
					// Editing the order is gated by isAlarmDisabledOf; when it returns false, only
					// a warning is logged.
					if (AlarmTableDialog.isAlarmDisabledOf(alarm))
					{
						AlarmTableDialog.getAlarmModel(owner).editSingleOrder(alarm);
					} else
					{
						LogWriter.Warn(owner, new Object[] {
							"Edit single order is not allowed", alarm
						});
					}
					break;

				case 6:
					AlarmTableDialog.getAlarmModel(owner).removeSingleOrder(alarm);
					break;

				default:
					break;
			}
		}
	}
}
